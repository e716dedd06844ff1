/*
 * Shows an interstitial through its agent and, when there is none, may open a gift page from the
 * app wall or simply end. It registers itself as the agent's listener, so agent events pass
 * through the On methods, which forward to an optional listener, may finish the host activity, and
 * run the open or close callbacks. The close callback therefore runs either when a shown ad closes
 * or right away when nothing is shown and no gift page opens.
 */
package com.tormero.adv.display;

import android.app.Activity;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.InterstitialAdAgent;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.request.RequestBuilder;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.display.GiftDisplayActivity;
import com.tormero.appwall.model.finder.selector.InterstitialSelector;

/**
 * 最基本的显示逻辑类
 */
public class DefaultShower extends AdShower implements AdStateListener {
    private static final String TAG = "DefaultShower";
    public Activity activity;
    private boolean finishActivity;
    private AdStateListener listener;
    private Runnable closeCallback;
    private Runnable openCallback;
    /**
     * Defaults to true, so the gift fallback in show depends only on the need flag and the app
     * wall permission unless this is changed.
     */
    private boolean giftEnabled = true;

    public DefaultShower(Activity paramActivity) {
        this.activity = paramActivity;
    }


    /**
     * 设置关闭后的回调函数
     */
    public DefaultShower setCloseCallback(Runnable callback) {
        // Returns this so the setter can be chained right after construction.
        closeCallback = callback;
        return this;
    }


    @Override
    public void onUsed() {
        if (listener != null) {
            listener.onUsed();
        }
        if (DebugFlags.logEnabled) {
            Log.v(TAG, "onAdUsed");
        }
    }

    /**
     * 显示广告；没有广告时，按需显示礼物页面，否则直接执行关闭回调
     *
     * @param ad   封装的广告对象，可能为空
     * @param need 没有广告时是否需要显示礼物页面
     */
    @Override
    public void show(InterstitialAdAgent ad, boolean need) {
        if (ad != null) {
            // Registering before show means the opened and closed events reach this instance,
            // where closeCallback runs on close.
            ad.addListener(this);
            ad.show(activity);
        } else {
            // The gift page is tried only when all three conditions hold; if no gift matches the
            // selector, flow falls through to the no-ad ending below.
            if (need && giftEnabled && RequestBuilder.isAppWallAllowed()) {
                InterstitialSelector selector = new InterstitialSelector(true);
                GiftEntity gift = AppWallManager.getInstance().getGiftModel()
                        .query(selector);
                if (gift != null) {
                    GiftDisplayActivity.openGiftDisplay(activity, gift, this);
                    // Returning here skips the activity finish and the close callback; this
                    // instance is handed to the gift page instead.
                    return;
                }
            }
            if (finishActivity) {
                if (activity != null) {
                    activity.finish();
                }
            }
            if (closeCallback != null) {
                closeCallback.run();
            }
        }
    }

    @Override
    public void onLoadResult(boolean success) {
        if (listener != null) {
            listener.onLoadResult(success);
        }
        if (DebugFlags.logEnabled) {
            Log.v(TAG, "onAdLoaded:" + success);
        }
    }

    @Override
    public void onOpened() {
        if (listener != null) {
            listener.onOpened();
        }
        // The host activity is finished as soon as the ad opens, so when the ad later closes only
        // closeCallback remains to run.
        if (finishActivity) {
            if (activity != null) {
                activity.finish();
            }
        }
        if (openCallback != null) {
            openCallback.run();
        }
        if (DebugFlags.logEnabled) {
            Log.v(TAG, "onAdOpened");
        }
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onClosed();
        }
        if (closeCallback != null) {
            closeCallback.run();
        }
        if (DebugFlags.logEnabled) {
            Log.v(TAG, "onAdClosed");
        }
    }

    /**
     * 判断当前是否允许显示广告
     */
    @Override
    public boolean canShow() {
        // Requires that ads are not personalized and that AdConfig allows type code 2, with true
        // passed as the second argument.
        return !AdConfig.isAdsPersonalized() && AdConfig.getTypeAllowed(2, true);
    }


    public boolean isFinishActivity() {
        return finishActivity;
    }

    public boolean isGiftEnabled() {
        return giftEnabled;
    }
}
