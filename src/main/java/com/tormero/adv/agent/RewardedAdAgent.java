/*
 * Loads a rewarded ad and shows it over an activity, forwarding load and full-screen events into
 * the shared adListener so the base state machine tracks it. rewardState goes from 0 to 1 when the
 * ad appears and to 2 when the SDK reports that the user earned the reward. A dismissal and a
 * failure to show both count as a close, which releases the agent.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lb.library.DebugFlags;
import com.tormero.adv.request.AdConfig;

public class RewardedAdAgent extends FullScreenAdAgent {
    private RewardedAd rewardedAd;
    /**
     * 0 before showing, 1 once the ad is on screen, 2 after the reward is earned.
     */
    private int rewardState = 0;

    protected RewardedAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
    }

    @Override
    protected void releaseAd() {
        // Detaching the callback keeps later SDK events from reaching a released agent.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    /**
     * FullScreen没有adview，在load前设置state
     */
    @Override
    protected void loadAd(String admobId) {
        RewardedAd.load(getContext(), admobId, AdConfig.buildRequest(), new RewardedAdLoadCallback() {
            // The ad is stored before listeners are told, so a listener that shows it from
            // onLoadResult finds it set.
            public void handleLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                rewardedAd = ad;
                adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adListener.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                handleLoaded(ad);
            }
        });
        if (DebugFlags.enabled) {
            Log.v("RewardAdAgent", "loadAdByOrder:" + toString());
        }
    }

    @Override
    protected boolean showAd(Activity activity) {
        if (DebugFlags.enabled) {
            Log.e("RewardAdAgent", "showAd:11111");
        }
        // Needs both a loaded ad and an activity, so tryShow's null activity returns false and the
        // ad stays loaded.
        if (rewardedAd != null && activity != null) {
            if (DebugFlags.enabled) {
                Log.e("RewardAdAgent", "showAd:2222");
            }
            // The callback is set before show so the opened and closed events reach the state
            // machine.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                    // Set before the open is reported, so listeners reacting to onOpened already
                    // see the shown state.
                    rewardState = 1;
                    adListener.onAdOpened();
                }
            });
            // The reward listener records only that a reward was earned; the reward item is not
            // read.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem item) {
                    if (DebugFlags.enabled) {
                        Log.e("RewardAdAgent", "onUserEarnedReward:");
                    }
                    rewardState = 2;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public int getType() {
       return 5;
    }
}
