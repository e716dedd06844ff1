/*
 * Drives in-app update prompts through three entry points that share one UpdateManager and one
 * preference store. checkUpdateInMainActivity runs an automatic check at most twice per installed
 * version and 60-day period. handleUpdateInfo then either starts the update flow or shows a dialog
 * to finish a downloaded update. checkUpdate runs a manual check behind a cancelable progress
 * dialog, and UpdateCheckTask applies a 5-second timeout and a 2-second minimum display.
 * checkUpdateForResult only tells a listener whether an update is offered. Each entry point stores
 * its activity and registers for lifecycle events, so onLifecycleEvent can drop that reference.
 */
package com.tormero.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lb.library.ActivityTracker;
import com.lb.library.DateFormatUtil;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.MainThreadRunner;
import com.lb.library.ToastUtils;
import com.lb.library.VersionUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.dialog.CommenDialog;
import com.lb.library.preference.PreferenceHelper;
import com.lb.library.progress.CommenProgressDialog;

import java.util.HashMap;
import com.tormero.beautycam.R;

public class UpdateManager2 implements ActivityTracker.LifecycleListener {
    private final UpdateManager updateChecker;
    private final PreferenceHelper prefs;
    /**
     * Activity of the automatic check; handleUpdateInfo does nothing while it is null.
     */
    private Activity mainActivity;
    /**
     * Activity that hosts the manual check's progress dialog and toasts; handleCheckResult stops
     * when it is null.
     */
    private Activity progressActivity;
    /**
     * Activity of checkUpdateForResult; it is cleared together with resultListener.
     */
    private Activity checkActivity;
    /**
     * Set by checkUpdateInMainActivity and checkUpdateForResult respectively, and read only by the
     * debug hint in checkUpdate.
     */
    private boolean mainActivityShown = false;
    private boolean settingsCheckStarted = false;
    private static UpdateManager2 instance;
    private UpdateCheckListener resultListener;
    // Start time of the running manual check; 0 when none is pending
    private long pendingCheckTime;

    private UpdateManager2() {
        updateChecker = new UpdateManager();
        prefs = new PreferenceHelper("ijoysoft_app_update");
    }

    /**
     * Callback target for the automatic check. It skips the prompt when the update is already
     * installed or downloading, none is available, neither flexible nor immediate is allowed, or
     * reminders are hidden. Flexible is preferred when both types are allowed. A downloaded update
     * gets the in-app dialog; any other state is handed to startUpdate with the current main
     * activity.
     */
    private void handleUpdateInfo(final AppUpdateInfo info) {
        if (mainActivity == null || info == null) {
            return;
        }
        int appInstallStatus = info.installStatus();

        if (appInstallStatus == InstallStatus.INSTALLED ||
                appInstallStatus == InstallStatus.DOWNLOADING) {
            return;
        }
        if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            return;
        }

        int appUpdateType;
        if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            appUpdateType = AppUpdateType.FLEXIBLE;
        } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            appUpdateType = AppUpdateType.IMMEDIATE;
        } else {
            appUpdateType = -1;
        }
        if (appUpdateType == -1) {
            return;
        }
        if (isUpdateReminderHidden()) {
            return;
        }

        if (DebugFlags.logEnabled)
            Log.i("UpdateManager", "onUpdateResult appUpdateType:" + appUpdateType);
        boolean result;
        if (appInstallStatus == InstallStatus.DOWNLOADED) {
            showUpdateDialog(mainActivity);
            result = true;
        } else {
            result = updateChecker.startUpdate(info, appUpdateType, mainActivity, 1059);
            if (DebugFlags.logEnabled)
                Log.i("UpdateManager", "onUpdateResult result:" + result);
        }
        // Each prompt that was shown or started counts toward the limit of two per period. It also
        // sets the open count to 0, so the next main-activity launch is skipped (see
        // checkUpdateInMainActivity).
        if (result) {
            int dialogCount = prefs.getInt("KEY_DIALOG_COUNT", 0);
            HashMap<String, Object> map = new HashMap<>();
            map.put("KEY_DIALOG_COUNT", dialogCount + 1);
            map.put("KEY_OPEN_COUNT", 0);
            prefs.putAll(map);
        }
    }


    /**
     * Lazily creates the shared instance; the lock is taken only while the instance is still null.
     */
    public static UpdateManager2 getInstance() {
        if (instance == null) {
            synchronized (UpdateManager2.class) {
                if (instance == null) {
                    instance = new UpdateManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a dialog from the update_dialog layout with padding and margins set to zero, so the
     * layout's own backgrounds reach the edges. Night mode is detected only on Nougat or later; on
     * older versions the light colours are used. Every background uses the same 2dp corner radius.
     */
    private void showUpdateDialog(final Activity activity) {
        final CommenDialog.DialogParams params = CommenDialog.DialogParams.createDefault(activity);
        params.contentView = activity.getLayoutInflater().inflate(R.layout.update_dialog, null);
        params.paddingTop = 0;
        params.paddingBottom = 0;
        params.marginLeft = 0;
        params.marginTop = 0;
        params.marginRight = 0;
        params.marginBottom = 0;
        TextView updateLater = params.contentView.findViewById(R.id.update_later);
        TextView updateAction = params.contentView.findViewById(R.id.update_action);
        TextView updateMessage = params.contentView.findViewById(R.id.update_message);
        TextView updateTitle = params.contentView.findViewById(R.id.update_title);
        boolean isDarkMode = VersionUtil.isNougatOrLater() && (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        float radius = DensityUtils.dp2px(activity, 2.0f);
        Drawable titleDrawable;
        if (isDarkMode) {
            params.background = DrawableFactory.createRoundRectDrawable(radius, 0xff202124);
            updateLater.setTextColor(Color.WHITE);
            updateAction.setTextColor(0xb3ffffff);
            titleDrawable = DrawableFactory.createRippleRoundRectDrawable(0, 0x26ffffff, radius);
        } else {
            params.background = DrawableFactory.createRoundRectDrawable(radius, Color.WHITE);
            updateLater.setTextColor(0xde000000);
            updateAction.setTextColor(0x8a000000);
            titleDrawable = DrawableFactory.createRippleRoundRectDrawable(0, 0x26000000, radius);
        }
        ViewBackgroundUtil.setBackground(updateTitle, titleDrawable);
        updateMessage.setTextColor(Color.WHITE);
        ViewBackgroundUtil.setBackground(updateMessage, DrawableFactory.createRippleRoundRectDrawable(0xff02865f, 0x26ffffff, radius));
        updateTitle.setTextColor(0xff02865f);
        // The update_title view only closes the dialog. The update_message view closes it and then
        // calls completeUpdate.
        updateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommenDialog.dismissAll();
            }
        });
        updateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommenDialog.dismissAll();
                updateChecker.completeUpdate();
            }
        });
        CommenDialog.showCommenDialog(activity, params);
    }

    /**
     * Manual check. The task is created before the check starts, so pendingCheckTime and the
     * 5-second timeout are set before any result can arrive. The progress dialog's dismissal
     * cancels the task, whether the user cancels it or the code closes it.
     */
    public void checkUpdate(final Activity activity) {
        // Debug-only hint, shown when the main-activity check or the result check has not been
        // called yet on this instance.
        if (DebugFlags.hintEnabled) {
            String s = null;
            if (!mainActivityShown) {
                s = "首页没有调用检查更新";
            } else if (!settingsCheckStarted) {
                s = "设置界面没有调用News检测";
            }
            if (s != null) {
                ToastUtils.showShort(activity, s);
            }
        }
        ActivityTracker.getInstance().addLifecycleListener(this);
        progressActivity = activity;
        final UpdateCheckTask checkTask = new UpdateCheckTask();
        updateChecker.checkUpdate(checkTask);
        CommenProgressDialog.ProgressDialogParams progressAction = CommenProgressDialog.ProgressDialogParams.createDefault(activity);
        progressAction.message = activity.getString(R.string.status_installed);
        progressAction.cancelable = true;
        progressAction.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkTask.onProgressDismissed();
            }
        };
        CommenProgressDialog.showProgressDialog(activity, progressAction);
    }

    /**
     * Automatic check when the main activity starts. Nothing runs for a restored instance
     * (non-null savedInstanceState) or while reminders are hidden. The check runs only when the
     * installed version is more than 60 days old and fewer than two prompts have been counted for
     * the current version and 60-day period.
     */
    public void checkUpdateInMainActivity(final Activity activity, Bundle savedInstanceState) {
        mainActivityShown = true;
        if (savedInstanceState != null) {
            return;
        }
        if (isUpdateReminderHidden()) {
            return;
        }
        // Defaults to 1, so the first launch goes ahead. After a prompt the value is 0: the next
        // launch raises it to 1 and returns, and the launch after that checks again.
        int activityOpenCount = prefs.getInt("KEY_OPEN_COUNT", 1);
        if (DebugFlags.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + activityOpenCount);
        }
        if (activityOpenCount < 1) {
            prefs.putInt("KEY_OPEN_COUNT", activityOpenCount + 1);
            return;
        }
        VersionInfo versionInfo = VersionInfo.create(activity);
        long currentTimeMillis = System.currentTimeMillis();
        if (DebugFlags.logEnabled) {
            Log.i("UpdateManager", "checkUpdateInMainActivity activityOpenCount:" + versionInfo);
            Log.i("UpdateManager", "checkUpdateInMainActivity nowTime:" + DateFormatUtil.formatDate(currentTimeMillis, null));
        }
        // Only remind once the installed version is older than 60 days
        if (versionInfo.hasVersion() && currentTimeMillis - versionInfo.getLastUpdateTime() > 5184000000L) {
            String lastVersion = prefs.getString("KEY_LAST_VERSION", "");
            // Age in whole 60-day periods: for example, 130 days gives 2, and the value becomes 3
            // at 180 days.
            int twoMonthMultiple = (int) ((currentTimeMillis - versionInfo.getLastUpdateTime()) / 5184000000L);
            // A new version name stores the current period and clears the dialog count, so each
            // version gets its own two prompts.
            if (!versionInfo.getVersionName().equals(lastVersion)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("KEY_LAST_VERSION", versionInfo.getVersionName());
                map.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
                prefs.putAllAndRemove(map, "KEY_DIALOG_COUNT");
            }
            // Defaults to the current period when nothing is stored, so a missing value never
            // resets the count. Moving into a new period does reset it.
            int lastTwoMonthMultiple = prefs.getInt("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
            if (DebugFlags.logEnabled) {
                Log.i("UpdateManager",
                        "checkUpdateInMainActivity twoMonthMultiple:" + twoMonthMultiple + " lastTwoMonthMultiple:" + lastTwoMonthMultiple);
            }
            if (lastTwoMonthMultiple != twoMonthMultiple) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("KEY_LAST_TWO_MONTH_MULTIPLE", twoMonthMultiple);
                prefs.putAllAndRemove(map, "KEY_DIALOG_COUNT");
            }
            int dialogOpenCount = prefs.getInt("KEY_DIALOG_COUNT", 0);
            if (DebugFlags.logEnabled) {
                Log.i("UpdateManager", "checkUpdateInMainActivity dialogOpenCount:" + dialogOpenCount);
            }
            // With two or more counted prompts in this period, the check is skipped entirely and
            // mainActivity is left unchanged.
            if (dialogOpenCount < 2) {
                ActivityTracker.getInstance().addLifecycleListener(this);
                mainActivity = activity;
                updateChecker.checkUpdate(new UpdateManager.UpdateCheckCallback() {
                    @Override
                    public void onUpdateInfo(AppUpdateInfo info) {
                        handleUpdateInfo(info);
                    }
                });
            }
        }
    }

    /**
     * Reports through the listener whether an update is offered, without prompting. The flag is
     * false for a null result, no allowed update type, an installed update, or no update
     * available. Downloading and downloaded updates still report true. resultListener is read only
     * when the result arrives, so a listener cleared on activity destruction receives nothing.
     */
    public void checkUpdateForResult(Activity activity, UpdateCheckListener listener) {
        settingsCheckStarted = true;
        ActivityTracker.getInstance().addLifecycleListener(this);
        checkActivity = activity;
        resultListener = listener;
        updateChecker.checkUpdate(new UpdateManager.UpdateCheckCallback() {
            @Override
            public void onUpdateInfo(final AppUpdateInfo info) {
                UpdateFlag updateFlag = new UpdateFlag();
                updateFlag.setFlag(true);
                if (info == null
                        || !info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && !info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                        || info.installStatus() == InstallStatus.INSTALLED
                        || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
                    updateFlag.setFlag(false);
                }
                if (resultListener != null) resultListener.onCheckUpdateResult(updateFlag);
            }
        });
    }

    @Override
    public void onLifecycleEvent(ActivityTracker.LifecycleSnapshot event) {
        // On state 6 the matching activity reference is dropped. For the manual check, the
        // progress dialog is also closed; for the result-only check, the result listener is cleared.
        if (event.getState() == 6) {
            // Each reference is compared separately, so an activity used by several checks is
            // released from all of them.
            if (event.getContext() == mainActivity) {
                mainActivity = null;
            }
            if (event.getContext() == progressActivity) {
                CommenProgressDialog.dismissDialogInActivity(progressActivity);
                progressActivity = null;
            }
            if (event.getContext() == checkActivity) {
                checkActivity = null;
                resultListener = null;
            }
        }
    }

    /**
     * 不提醒
     */
    public void setHideUpdateReminder(boolean hide) {
        // Stores the choice read by isUpdateReminderHidden, which gates both handleUpdateInfo and
        // checkUpdateInMainActivity.
        prefs.putBoolean("KEY_HIDE_UPDATE_REMINDER", hide);
    }

    /**
     * @return 不提醒
     */
    public boolean isUpdateReminderHidden() {
        // Defaults to true when nothing is stored, so automatic prompts stay off until false is
        // saved. The manual check and checkUpdateForResult never read this flag.
        return prefs.getBoolean("KEY_HIDE_UPDATE_REMINDER", true);
    }

    /**
     * One manual check, identified by its start time. pendingCheckTime holds the start time of the
     * live task. A newer task overwrites it, and dismissal or timeout sets it to 0, so a stale
     * result finds a mismatch and returns.
     */
    private final class UpdateCheckTask implements UpdateManager.UpdateCheckCallback, Runnable {

        private final long startTime = SystemClock.elapsedRealtime();

        private UpdateCheckTask() {
            pendingCheckTime = startTime;
            // Give up after 5 seconds without a result
            MainThreadRunner.getInstance().postDelayed(this, 5000L);
        }

        /**
         * Closes the progress dialog and toasts the outcome. No update, no allowed type, or an
         * installed update gives status_installing, and an ongoing download gives
         * status_downloading. A failed startUpdate or completeUpdate gives status_failed. A
         * successful call shows no toast.
         */
        private void handleCheckResult(final AppUpdateInfo info) {
            if (pendingCheckTime != startTime) {
                return;
            }
            if (progressActivity == null) {
                return;
            }
            CommenProgressDialog.dismissDialogInActivity(progressActivity);
            int status;
            if (info == null) {
                status = R.string.status_installing;
            } else {
                int appUpdateType;
                if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateType = AppUpdateType.FLEXIBLE;
                } else if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateType = AppUpdateType.IMMEDIATE;
                } else {
                    appUpdateType = -1;
                }
                if (info.installStatus() == InstallStatus.INSTALLED ||
                        info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE ||
                        appUpdateType == -1) {
                    status = R.string.status_installing;
                } else if (info.installStatus() == InstallStatus.DOWNLOADING) {
                    status = R.string.status_downloading;
                } else {
                    boolean result;
                    // Unlike the automatic path, a downloaded update is completed directly,
                    // without the confirmation dialog.
                    if (info.installStatus() == InstallStatus.DOWNLOADED) {
                        result = updateChecker.completeUpdate();
                    } else {
                        result = updateChecker.startUpdate(info, appUpdateType, progressActivity, 1059);
                        if (DebugFlags.logEnabled)
                            Log.i("UpdateManager", "onCheckUpdateResult result:" + result);
                    }
                    if (result) {
                        return;
                    }
                    status = R.string.status_failed;
                }
            }
            ToastUtils.showShort(progressActivity, status);
        }


        /**
         * Called whenever the progress dialog closes. Setting pendingCheckTime to zero makes a
         * later or delayed result return early, and the pending timeout is removed.
         */
        public void onProgressDismissed() {
            if (DebugFlags.logEnabled) {
                Log.i("UpdateManager", "onProgressDialogDismiss");
            }
            if (pendingCheckTime > 0) {
                pendingCheckTime = 0;

                MainThreadRunner.getInstance().removeCallbacks(this);
                if (DebugFlags.logEnabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 关闭进度弹窗取消任务");
                }
            }
        }

        @Override
        public void onUpdateInfo(final AppUpdateInfo info) {
            // The timeout is removed before the staleness check, so this task's timer never fires
            // after any result has arrived, even a stale one.
            MainThreadRunner.getInstance().removeCallbacks(this);
            if (pendingCheckTime != startTime) {
                return;
            }
            long endTime = SystemClock.elapsedRealtime();
            long paddingTime = endTime - startTime;
            // Keep the progress dialog visible for at least 2 seconds
            long remainTime = 2000L - paddingTime;
            // For example, a result after 700 ms is handled 1300 ms later. One after 2500 ms gives
            // a negative remainder and is handled at once. The delayed call checks
            // pendingCheckTime again, so closing the dialog in the meantime drops the result.
            if (remainTime > 0) {
                MainThreadRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCheckResult(info);
                    }
                }, remainTime);
            } else {
                handleCheckResult(info);
            }
        }

        @Override
        public void run() {
            // Runs only if no result arrived within 5 seconds and the dialog was not closed. It
            // closes every dialog and toasts status_installing.
            if (pendingCheckTime > 0) {
                if (DebugFlags.logEnabled) {
                    Log.i("UpdateManager", "onCheckUpdateResult 5秒倒计时结束");
                }
                pendingCheckTime = 0;
                CommenProgressDialog.dismissAll();
                ToastUtils.showShort(progressActivity, R.string.status_installing);
            }
        }
    }
}
