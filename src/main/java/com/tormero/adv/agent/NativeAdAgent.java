/*
 * Loads a native ad with AdLoader and hands it to a NativeAdsContainer for display. The loaded-ad
 * listener stores the ad, reports success and shows it at once if a container is set; failure
 * frees the container and ad. On close it asks the container for the next ad instead of releasing
 * the agent.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.lb.library.DebugFlags;
import com.tormero.adv.NativeAdsContainer;
import com.tormero.adv.request.AdConfig;

public class NativeAdAgent extends AdAgent {
    private AdLoader adLoader;
    /**
     * Holds the group type given by create (4, 8 or 10); getType falls back to 4 when it is 0.
     */
    private final int type;
    private NativeAd nativeAd;
    private NativeAdsContainer container;

    public NativeAdAgent(Context context, String groupName, int type, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
        this.type = type;
    }

    @Override
    protected void releaseAd() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void setContainer(NativeAdsContainer container) {
        this.container = container;
    }

    @Override
    protected void loadAd(String admobId) {
        adLoader = new AdLoader.Builder(getContext(), admobId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                nativeAd = ad;
                notifyLoaded(true);
                if (container != null) {
                    tryShow();
                }
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(false).build()).build()).withAdListener(adListener).build();
        adLoader.loadAd(AdConfig.buildRequest());
        if (DebugFlags.enabled) {
            Log.v("NativeAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected void notifyLoaded(boolean success) {
        super.notifyLoaded(success);
        // A failed load frees resources while the state stays failed rather than released.
        if (!success) {
            releaseAd();
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        // Both a container and a loaded ad are needed; the activity argument is not used.
        if (container != null && nativeAd != null) {
            if (DebugFlags.enabled) {
                Log.v("NativeAdAgent", "showAd succeed!");
            }
            container.setAd(nativeAd);
            return true;
        } else {
            if (DebugFlags.enabled) {
                Log.v("NativeAdAgent", "showAd failed!");
            }
            return false;
        }
    }

    @Override
    public int getType() {
        return type != 0 ? type : 4;
    }

    /**
     * Does not release; it asks the container to load the next ad.
     */
    @Override
    protected void releaseOnClose() {
        if (container != null) {
            container.loadNextAd();
        }
    }
}
