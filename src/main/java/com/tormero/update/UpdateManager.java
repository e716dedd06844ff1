/*
 * Wraps the Play Core in-app update API. It lazily creates the AppUpdateManager from the tracked
 * Application and registers itself for install-state updates, requests update info, starts an
 * update flow and completes a downloaded update. State changes arrive through onStateUpdate:
 * DOWNLOADED completes the update at once, while pending, downloading, unknown and failed states
 * show a short toast. Updates arrive only after getAppUpdateManager has created and registered the
 * manager, which lets handleInstallState use the field directly.
 */
package com.tormero.update;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.ExceptionUtils;
import com.lb.library.ToastUtils;

public class UpdateManager implements InstallStateUpdatedListener {
    /**
     * Created once by getAppUpdateManager, which registers the listener in the same step.
     */
    private AppUpdateManager appUpdateManager;

    public AppUpdateManager getAppUpdateManager() {
        if (appUpdateManager == null) {
            // Registration happens only at creation, so this instance is registered exactly once.
            appUpdateManager = AppUpdateManagerFactory.create(ActivityTracker.getInstance().getApplication());
            appUpdateManager.registerListener(this);
        }
        return appUpdateManager;
    }

    public void handleInstallState(InstallState installState) {
        if (DebugFlags.DEBUG) {
            Log.i("UpdateManager", "onStateUpdate installStatus: " + installState.installStatus()
                    + " bytesDownloaded: " + installState.bytesDownloaded()
                    + " totalBytesToDownload: " + installState.totalBytesToDownload()
                    + " installErrorCode: " + installState.installErrorCode());
        }
        // A finished download is applied right away through completeUpdate. Statuses not matched
        // below, such as INSTALLING or INSTALLED, are only logged.
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            if (DebugFlags.DEBUG) {
                Log.i("UpdateManager", "completeUpdate");
            }
            appUpdateManager.completeUpdate();
        } else if (installState.installStatus() == InstallStatus.PENDING) {
            Application context = ActivityTracker.getInstance().getApplication();
            // With no tracked Application there is no context for a toast, so the state is
            // ignored.
            if (context == null) {
                return;
            }
            ToastUtils.showShort(context, UpdateResIds.InstallStatusIds.statusPending);
        } else if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            Application context = ActivityTracker.getInstance().getApplication();
            if (context == null) {
                return;
            }
            ToastUtils.showShort(context, UpdateResIds.InstallStatusIds.statusDownloading);
        } else if (installState.installStatus() == InstallStatus.UNKNOWN) {
            Application context = ActivityTracker.getInstance().getApplication();
            if (context == null) {
                return;
            }
            ToastUtils.showShort(context, UpdateResIds.InstallStatusIds.statusUnknown);
        } else if (installState.installStatus() == InstallStatus.FAILED) {
            Application context = ActivityTracker.getInstance().getApplication();
            if (context == null) {
                return;
            }
            ToastUtils.showShort(context, UpdateResIds.InstallStatusIds.statusFailed);
        }
    }

    /**
     * The result arrives asynchronously through the callback: the info on success, null on
     * failure. Callers must therefore treat null as "no update info".
     */
    void checkUpdate(UpdateCheckCallback callback) {
        Task<AppUpdateInfo> innerTask = getAppUpdateManager().getAppUpdateInfo();
        innerTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (DebugFlags.DEBUG) {
                    // The null check here only guards the log text; the callback still receives
                    // whatever arrived.
                    Log.i("UpdateManager", appUpdateInfo != null ? "checkUpdate onSuccess flexibleAllowed: "
                            + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                            + " immediateAllowed: " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                            + " versionCode: " + appUpdateInfo.availableVersionCode()
                            + " downloadSize: " + appUpdateInfo.totalBytesToDownload()
                            + " installStatus: " + appUpdateInfo.installStatus()
                            + " updateAvailability: " + appUpdateInfo.updateAvailability() : "checkUpdate onSuccess: null");
                }
                callback.onUpdateInfo(appUpdateInfo);
            }
        });
        innerTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (DebugFlags.DEBUG) {
                    Log.i("UpdateManager", "checkUpdate onFailure:" + ExceptionUtils.describe(e));
                }
                callback.onUpdateInfo(null);
            }
        });
    }

    /**
     * Returns whether the flow was started; any exception is logged and reported as false.
     */
    public boolean startUpdate(AppUpdateInfo appUpdateInfo,
                               int updateMode, Activity activity, int code) {
        try {
            // updateMode is an AppUpdateType value, and code is the request code the activity
            // receives in onActivityResult.
            return getAppUpdateManager().startUpdateFlowForResult(appUpdateInfo, updateMode, activity, code);
        } catch (Exception e) {
            DebugFlags.logException("UpdateManager", e);
        }
        return false;
    }

    /**
     * True only means the call returned without throwing, not that the installation finished.
     */
    public boolean completeUpdate() {
        try {
            getAppUpdateManager().completeUpdate();
            return true;
        } catch (Exception e) {
            DebugFlags.logException("UpdateManager", e);
        }
        return false;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        handleInstallState(state);
    }

    /**
     * Internal callback used by checkUpdate, separate from the public UpdateCheckListener.
     */
    interface UpdateCheckCallback {
        void onUpdateInfo(AppUpdateInfo info);
    }
}
