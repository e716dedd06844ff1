/*
 * Adds frequency limits on top of the basic shower. A static counter shared by all instances grows
 * by one on every show call and drops to zero whenever an ad is used or opened. canShow and show
 * compare it with a threshold: limitCount for the first show while AdManager disallows requests,
 * otherwise the interval AdPreferences returns for this position and scene.
 */
package com.tormero.adv.display;

import android.app.Activity;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.adv.AdManager;
import com.tormero.adv.agent.InterstitialAdAgent;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.settings.AdPreferences;

public class LimitShower extends DefaultShower {

    public static boolean debug;
    /**
     * 显示间隔次数，这里采用全局唯一的。
     */
    private static int intervalCount;
    /**
     * 是否是首次显示的标识
     */
    private static boolean firstShow = true;
    private final String adPosition;
    private final String scene;
    /**
     * 是否启用默认条件过滤逻辑
     */
    private boolean useDefaultLimit = true;
    /**
     * 显示间隔
     */
    private int maxCount;
    /**
     * 首次显示时的间隔
     */
    private int limitCount = 1;

    @Deprecated
    public LimitShower(Activity activity, String adPosition, String scene) {
        super(activity);
        // Fallback interval of 20, passed to AdPreferences whenever the threshold is resolved.
        int maxCount = 20;
        this.adPosition = adPosition;
        this.scene = scene;
        this.maxCount = maxCount;
    }

    /**
     * 获取显示间隔次数
     */
    public static int getIntervalCount() {
        return intervalCount;
    }

    public static void setIntervalCount(int paramInt) {
        LimitShower.intervalCount = paramInt;
    }

    /**
     * 重置显示间隔
     */
    public static void resetIntervalCount() {
        LimitShower.intervalCount = 0;
        // Also restores the first-show state, so the limitCount threshold applies again.
        LimitShower.firstShow = true;
    }

    /**
     * 获取当前广告位的最大显示间隔
     */
    private int resolveMaxCount() {
        if ("main".equals(scene)) {
            return AdPreferences.getInterval(adPosition, scene, maxCount);
        }
        return AdPreferences.getInterval(adPosition, scene, maxCount);
    }

    @Override
    public LimitShower setCloseCallback(Runnable paramRunnable) {
        // Overridden with a covariant return so chained calls keep the LimitShower type.
        return withCloseCallback(paramRunnable);
    }

    @Override
    public void onUsed() {
        super.onUsed();
        LimitShower.setIntervalCount(0);
        if (firstShow) {
            firstShow = false;
        }
    }

    @Override
    public void show(InterstitialAdAgent ad, boolean need) {
        AdConfig.flushDeferred();
        // When the caller did not ask for the fallback and default limits are off, need is
        // recomputed from the counter: during the first show with requests disallowed one prior
        // call suffices, otherwise the resolved interval must be reached.
        if ((!need) && (!useDefaultLimit)) {
            if ((firstShow) && (!AdManager.getInstance().isRequestAllowed())) {
                need = intervalCount >= 1;
            } else {
                need = intervalCount >= resolveMaxCount();
            }
        }
        if (debug) {
            ToastUtils.showShort(activity, "\u95f4\u9694\u6b21\u6570:" + intervalCount + (need ? " \u5e94\u8be5\u5c55\u793a\u5e7f\u544a" : " \u4e0d\u5c55\u793a\u5e7f\u544a"));
        }
        // Counted before delegating, so the call itself advances the interval even if no ad
        // appears.
        setIntervalCount(intervalCount + 1);
        super.show(ad, need);
    }

    public LimitShower withCloseCallback(Runnable r) {
        return (LimitShower) super.setCloseCallback(r);
    }

    @Override
    public void onOpened() {
        super.onOpened();
        LimitShower.setIntervalCount(0);
        if (firstShow) {
            firstShow = false;
        }
    }

    public LimitShower setMaxCount(int max) {
        maxCount = max;
        return this;
    }

    public LimitShower setLimitCount(int limit) {
        limitCount = limit;
        return this;
    }


    /**
     * 根据当前参数设置，判断当前是否可以显示
     */
    @Override
    public boolean canShow() {
        if (DebugFlags.logEnabled) {
            Log.v("LimitShower", "sIntervalCount:" +intervalCount + " max:" + resolveMaxCount());
        }
        boolean allowed = false;
        // Starts from the base checks; with banners enabled the position must also have
        // interstitials enabled for the type AdConfig requires for code 2.
        if ((useDefaultLimit) && (super.canShow())) {
            allowed = true;
        }
        if ((allowed) &&  AdConfig.isBannerEnabled()) {
            if (!AdPreferences.isInterstitialEnabled(adPosition, AdConfig.getTypeRequired(2, true))) {
                allowed = false;
            }
        }
        boolean countReached = false;
        if (allowed) {
            // Example: first show, requests disallowed, limitCount 1: a counter of 0 gives false,
            // and after one show call that opens no ad the counter is 1 and gives true. Once
            // firstShow is cleared, with an interval of 20 the counter must reach 20.
            if ((!firstShow) || (AdManager.getInstance().isRequestAllowed())) {
                countReached = intervalCount >= resolveMaxCount();
            } else {
                countReached = intervalCount >= limitCount;
            }
        }
        if (!allowed || !countReached) {
            allowed = false;
        }
        return allowed;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public String getScene() {
        return scene;
    }

    public boolean isUseDefaultLimit() {
        return useDefaultLimit;
    }

    public int getLimitCount() {
        return limitCount;
    }
}
