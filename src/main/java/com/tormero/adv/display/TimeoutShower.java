/*
 * Shows a launch ad and bounds the wait: a 3-second task posted on the main looper runs the
 * callback and finishes the activity unless the ad opens first. Opening cancels the task, and
 * closing runs the callback. The finished flag means the activity is finished at most once across
 * open, close and timeout.
 */
package com.tormero.adv.display;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.adv.agent.AdStateListener;
import com.tormero.adv.agent.InterstitialAdAgent;
import com.tormero.adv.request.AdConfig;

/**
 * 开屏显示逻辑：显示广告，广告未在超时时间内打开时直接执行回调。
 */
public class TimeoutShower extends AdShower {
    private final Handler handler;
    private Activity activity;
    private InterstitialAdAgent adLoader;
    private boolean enabled = false;
    private Runnable callback;
    private boolean finishActivity;
    private boolean finished = false;
    private AdStateListener adListener = new AdStateListener() {
        @Override
        public void onUsed() {
        }

        @Override
        public void onLoadResult(boolean result) {
        }

        @Override
        public void onOpened() {
            // Opening cancels the timeout; the callback waits for onClosed.
            finishActivity();
            handler.removeCallbacks(timeoutTask);
        }

        @Override
        public void onClosed() {
            handler.removeCallbacks(timeoutTask);
            if (callback != null) {
                callback.run();
            }
            finishActivity();
        }
    };
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (adLoader != null) {
                // Detaching the listener means an ad that opens after the timeout cannot run the
                // callback a second time.
                adLoader.removeListener(adListener);
            }
            if (callback != null) {
                callback.run();
            }
            finishActivity();
        }
    };

    public TimeoutShower(Activity paramActivity) {
        handler = new Handler(Looper.getMainLooper());
        activity = paramActivity;
    }

    private void finishActivity() {
        // finished is set before calling finish, so later events never finish twice; isDestroyed
        // exists only from API 17, so older devices check isFinishing alone.
        if ((!finished) && (finishActivity) && (activity != null)) {
            finished = true;
            if ((!activity.isFinishing()) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!activity.isDestroyed()))) {
                activity.finish();
            }
        }
    }

    public TimeoutShower setCallback(Runnable runnable) {
        callback = runnable;
        return this;
    }


    @Override
    public void show(InterstitialAdAgent ad, boolean existFlag) {
        if (DebugFlags.logEnabled) {
            ToastUtils.showShort(activity, "L.isDebug=true,\u65e5\u5fd7\u6253\u5370\u672a\u5173\u95ed");
        }
        AdConfig.initialize(activity);
        if (ad == null) {
            // Without an ad the timeout path runs at once, so the callback still runs and the
            // activity may finish.
            timeoutTask.run();
        } else {
            adLoader = ad;
            AdConfig.setPrefetchEnabled(true);
            ad.addListener(adListener);
            ad.show(activity);
            // Posted after show; if the ad opens within 3000 ms this task is removed before it
            // runs.
            handler.postDelayed(timeoutTask, 3000L);
        }
    }

    public boolean isFinishActivity() {
        return finishActivity;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * 判断当前是否允许显示广告
     */
    @Override
    public boolean canShow() {
        // Allowed only when enabled, the general interstitial flag is off, ads are not
        // personalized and type code 2 is allowed.
        return enabled && !AdConfig.isInterstitialEnabled() && !AdConfig.isAdsPersonalized() && AdConfig.getTypeAllowed(2, true);
    }
}
