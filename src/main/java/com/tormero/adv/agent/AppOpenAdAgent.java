/*
 * Loads a portrait app-open ad and shows it over an activity, reporting through the base
 * adListener. getState reports failed for a load pending over 300000 ms (five minutes) or a loaded
 * ad older than 14400000 ms (four hours), without changing the stored state. While the ad is on
 * screen AdConfig is paused, and the lifecycle tracker shows no app-open ad while paused.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.lb.library.DebugFlags;
import com.tormero.adv.request.AdConfig;

public class AppOpenAdAgent extends AdAgent {

    /**
     * A single load callback instance serves every load of this agent.
     */
    private final AppOpenLoadCallback loadCallback;
    private AppOpenAd appOpenAd;
    private long requestTime;
    private long loadedTime;

    protected AppOpenAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
        loadCallback = new AppOpenLoadCallback();
    }

    @Override
    protected void releaseAd() {
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    @Override
    public void setState(int state) {
        // requestTime is stamped here and again in loadAd, so the loading timeout counts from the
        // later stamp.
        if (state == STATE_LOADING) {
            requestTime = SystemClock.elapsedRealtime();
        }
        super.setState(state);
    }

    /**
     * FullScreen没有adview，在load前设置state
     */
    @Override
    protected void loadAd(String admobId) {
        requestTime = SystemClock.elapsedRealtime();
        AppOpenAd.load(getContext(), admobId, AdConfig.buildRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        if (DebugFlags.enabled) {
            Log.v("AppOpenAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        // Needs both a loaded ad and an activity, so tryShow's null activity returns false.
        // Pausing before show keeps another start from triggering a second app-open ad while this
        // one opens.
        if (appOpenAd != null && activity != null) {
            AdConfig.setPaused(true);
            appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback());
            appOpenAd.show(activity);
            return true;
        }
        return false;
    }

    @Override
    public int getState() {
        // For example, an ad loaded at time t reports failed from t plus 14400001 ms. Because
        // notifyLoaded compares against this value, a result for a request pending over five
        // minutes finds failed, which is not below loaded, and does not mark the agent loaded.
        int state = super.getState();
        if (state == (STATE_LOADING)) {
            long time = SystemClock.elapsedRealtime();
            if (time - requestTime > 300000L) {
                return STATE_FAILED;
            }
        } else if (state == STATE_LOADED) {
            if (SystemClock.elapsedRealtime() - loadedTime > 14400000L) {
                return STATE_FAILED;
            }
        }
        return state;
    }

    @Override
    public int getType() {
        return 6;
    }

    private class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
        public void handleLoaded(AppOpenAd ad) {
            // loadedTime is set before listeners are told, so a listener checking getState sees a
            // fresh ad as loaded.
            loadedTime = SystemClock.elapsedRealtime();
            appOpenAd = ad;
            adListener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            adListener.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            handleLoaded(ad);
        }
    }

    private class AppOpenFullScreenCallback extends FullScreenContentCallback {
        @Override
        public void onAdDismissedFullScreenContent() {
            // A dismissal and a failure to show both clear the pause and count as a close, which
            // releases the agent.
            AdConfig.setPaused(false);
            adListener.onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            AdConfig.setPaused(false);
            adListener.onAdClosed();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AdConfig.setPaused(true);
            adListener.onAdOpened();
        }
    }

}
