/*
 * Loads an AdMob banner view and places it in a container once both exist. The screen width in dp
 * is taken at construction and used for adaptive sizing. A failed load frees the view at once; a
 * successful one is shown immediately if a container is set, or later through show. On close it
 * asks a BannerAdsContainer for the next ad instead of releasing.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.tormero.adv.AdManager;
import com.tormero.adv.BannerAdsContainer;
import com.tormero.adv.request.AdConfig;

public class  BannerAdAgent extends AdAgent {
    private AdView adView;
    protected ViewGroup container;
    private final int screenWidthDp;

    protected BannerAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
        Context current = ActivityTracker.getInstance().getCurrentActivity();
        // Width comes from the current activity when one is tracked, so it matches the visible
        // window, and otherwise from the given context.
        screenWidthDp = (current == null ? context : current).getResources().getConfiguration().screenWidthDp;
    }

    @Override
    protected void releaseAd() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    protected void loadAd(String admobId) {
        // A new view is built for each load; since load runs only from idle, each agent has one
        // view.
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(admobId);
        adView.setAdListener(adListener);
        AdRequest request = AdConfig.buildRequest();
        adView.loadAd(request);
        if (DebugFlags.enabled) {
            Log.v("BannerAdAgent", "loadAdByOrder :" + toString());
        }
    }

    @Override
    protected void notifyLoaded(boolean success) {
        super.notifyLoaded(success);
        // Success attaches the view straight away if a container is already set. Failure frees the
        // container and view, while the state stays failed rather than released.
        if (success) {
            if (container != null) {
                tryShow();
            }
        } else {
            releaseAd();
        }
    }


    @Override
    protected boolean showAd(Activity activity) {
        // The view is added only when it has no parent, so a repeated show does not add it twice;
        // the container is emptied first so only this banner remains.
        if (container != null && adView != null && adView.getParent() == null) {
            container.removeAllViews();
            container.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
       return 1;
    }

    protected AdSize getAdSize() {
        // A config value of 1 forces the fixed 320x50 banner. Otherwise an anchored adaptive
        // size is used for the stored width.
        return AdManager.getInstance().getConfig().getIntervalCount() == 1 ? AdSize.BANNER : AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), screenWidthDp);
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    /**
     * Does not release; when the container is not a BannerAdsContainer, nothing happens.
     */
    @Override
    protected void releaseOnClose() {
        if (container instanceof BannerAdsContainer) {
            ((BannerAdsContainer) container).loadNextAd();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " " +
                "mAdWidth: " + screenWidthDp;
    }

}
