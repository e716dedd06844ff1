/*
 * Wraps a Google Mobile Ads rewarded interstitial in the FullScreenAdAgent lifecycle. loadAd
 * requests an ad with the shared request from AdConfig, keeps it once loaded and reports the load
 * result to adListener. showAd attaches a full-screen callback and shows the held ad, turning
 * shown, dismissed and failed-to-show events into adListener opened and closed calls. releaseAd
 * detaches that callback and drops the ad. rewardState goes from 0 to 1 when the ad appears and to
 * 2 when the reward is earned.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.lb.library.DebugFlags;
import com.tormero.adv.request.AdConfig;

public class RewardedInterstitialAgent extends FullScreenAdAgent {
    private RewardedInterstitialAd rewardedAd;
    // 0 = not shown yet, 1 = shown, 2 = reward earned
    private int rewardState = 0;

    protected RewardedInterstitialAgent(Context context, String groupName, String admobId, int admobIdIndex, int batch) {
        super(context, groupName, admobId, admobIdIndex, batch);
    }

    @Override
    protected void releaseAd() {
        // Reads the field once into a local so the null check and the detach act on the same
        // instance.
        RewardedInterstitialAd rewardedAd = this.rewardedAd;
        if (rewardedAd != null) {
            // Detaching the callback stops a released ad from still forwarding dismiss or show
            // events to adListener.
            rewardedAd.setFullScreenContentCallback(null);
            this.rewardedAd = null;
        }
    }

    @Override
    protected void loadAd(String admobId) {
        // The load is asynchronous: its outcome arrives later through this callback, so the log
        // line after it runs as soon as the request is issued, not when it finishes.
        RewardedInterstitialAd.load(getContext(), admobId, AdConfig.buildRequest(), new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                super.onAdLoaded(rewardedInterstitialAd);
                // The ad is stored before the listener is told, so a showAd call made from
                // onAdLoaded already finds it.
                rewardedAd = rewardedInterstitialAd;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adListener.onAdFailedToLoad(loadAdError);
            }
        });
        if (DebugFlags.logEnabled) Log.v("RewardAdAgent", "loadAdByOrder:" + toString());
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (DebugFlags.logEnabled) Log.e("RewardAdAgent", "showAd:11111");
        // Without a loaded ad or an activity nothing is shown and false tells the caller so.
        if (rewardedAd != null && activity != null) {
            if (DebugFlags.logEnabled) Log.e("RewardAdAgent", "showAd:2222");
            // The callback is set before show() so the shown, dismissed and failed events of this
            // display are all caught.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show is reported as a close, so the listener reaches the same end
                    // state as after a dismissal, without any onAdOpened first.
                    adListener.onAdClosed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    rewardState = 1;
                    adListener.onAdOpened();
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (DebugFlags.logEnabled) Log.e("RewardAdAgent", "onUserEarnedReward:");
                    // Only the fact that a reward was earned is kept; the RewardItem's type and
                    // amount are not read.
                    rewardState = 2;
                }
            });
            // True means show() was called, not that the ad appeared; that outcome arrives through
            // the callbacks above.
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
        return 7;
    }
}
