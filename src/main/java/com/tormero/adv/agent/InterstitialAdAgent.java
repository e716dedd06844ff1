/*
 * Loads an interstitial and shows it over a given activity. The load and full-screen callbacks
 * forward into the shared adListener, so the base state machine handles loaded, opened and closed.
 * A dismissal and a failure to show both count as a close, which releases the agent by default.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lb.library.DebugFlags;
import com.tormero.adv.request.AdConfig;

public class InterstitialAdAgent extends AdAgent {
    private InterstitialAd interstitialAd;

    protected InterstitialAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
    }

    @Override
    protected void releaseAd() {
        // Detaching the callback keeps later SDK events from reaching a released agent.
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    /**
     * FullScreen没有adview，在load前设置state
     */
    @Override
    protected void loadAd(String admobId) {
        InterstitialAd.load(getContext(), admobId, AdConfig.buildRequest(), new InterstitialAdLoadCallback() {

            // The ad is stored before listeners are told, so a listener that shows it from
            // onLoadResult finds it set.
            public void handleLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adListener.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                handleLoaded(ad);
            }
        });
        if (DebugFlags.enabled) {
            Log.v("InterstitalAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        // Needs both a loaded ad and an activity; tryShow's null activity returns false. The
        // callback is attached before show so no event is missed, and each show raises AdConfig's
        // load count before true lets the base mark the agent used.
        if (interstitialAd != null && activity != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    adListener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    adListener.onAdOpened();
                }
            });
            interstitialAd.show(activity);
            AdConfig.incrementLoadCount();
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return 2;
    }
}
