/*
 * Decides, each time an activity starts, whether the user has been away long enough to show an
 * app-open ad or a reopen dialog, and asks for expired ads to be reloaded after longer absences.
 * Creation, pause, stop and start all stamp lastActiveTime, so the gap measured at a start is the
 * time since the latest of those events. The start that follows an activity's creation is skipped,
 * so opening a new screen never counts as a return to the app. Resume cancels a pending AdConfig
 * reset, and destroy dismisses the progress and rate dialogs of that activity.
 */
package com.tormero.adv.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.tormero.adv.AdManager;
import com.tormero.adv.dialog.CustomProgressDialog;
import com.tormero.adv.dialog.RateDialog;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.request.AdConfig;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.AppWallManager;
import com.tormero.appwall.display.GiftDisplayDialog;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * 创建后的第一次start不检查开屏广告
     */
    private boolean skipNextStart;
    /**
     * 用来判断是否间隔了很长时间
     */
    private long lastActiveTime;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Marking the coming start as skipped keeps a new activity's first start from being
        // measured as a return to the app.
        lastActiveTime = SystemClock.elapsedRealtime();
        skipNextStart = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (skipNextStart) {
            skipNextStart = false;
        } else {
            long gap = now - lastActiveTime;
            if (!AdConfig.isPaused() && !GiftDisplayDialog.isShown()) {
                // An interval of -1 means the app-open ad is offered on every return, whatever the
                // gap.
                boolean resume2Now = AdConfig.getInterval() == -1;
                // The gap must reach the larger of the two intervals; for example, values 30000
                // and 120000 need at least 120000 ms away.
                boolean longTimeOut = gap >= Math.max(AdConfig.getInterval(), AdPreferences.getReopenDialogInterval());
                boolean show = false;
                if ((resume2Now || longTimeOut) && AdConfig.getAppOpenCallback().canShowAppOpenAdInActivity(activity)) {
                    if (AdManager.getInstance().isAdReady("ADMOB_APP_OPEN")) {
                        show = true;
                        LimitShower.setIntervalCount(0);
                        AdManager.getInstance().showAppOpenAd(activity, null);
                    } else {
                        String[] ids = {"ADMOB_APP_OPEN"};
                        AdManager.getInstance().preloadAds(ids);
                    }
                }
                // The reopen dialog is offered only when no app-open ad was shown on this start.
                if (!show && longTimeOut && AdConfig.getRestartCallback().canShowRestartDialogWhenReopen(activity)) {
                    AppWallManager.getInstance().runWithoutGift(activity, null);
                }
            }
            // After more than one minute away, loaded ads past their one-hour life are dropped and reloaded.
            if (gap > 60000L) {
                AdManager.getInstance().getAdLoader().reloadExpiredAds();
            }
        }
        // Stamped even on a skipped start, so the next gap counts from here.
        lastActiveTime = now;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AdConfig.cancelReset();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lastActiveTime = SystemClock.elapsedRealtime();
    }


    @Override
    public void onActivityStopped(Activity activity) {
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CustomProgressDialog.dismissDialogInActivity(activity);
        RateDialog.dismissDialogInActivity(activity);
    }

}
