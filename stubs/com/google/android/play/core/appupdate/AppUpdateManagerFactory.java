// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core app-update).
// There is no app store here: every check answers "no update available" for the installed version.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new NoUpdateManager(context.getApplicationContext());
    }

    private static final class NoUpdateManager implements AppUpdateManager {
        private final Context context;

        NoUpdateManager(Context context) {
            this.context = context;
        }

        @Override
        public void registerListener(InstallStateUpdatedListener listener) {
            // no install ever starts, so no state is reported
        }

        @Override
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            int versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception ignored) {
            }
            return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN, versionCode));
        }

        @Override
        public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
            // Always returns false and shows nothing; the real manager opens the store's update
            // screen and returns true when an update is available and of an allowed type.
            return false;
        }

        @Override
        public Task<Void> completeUpdate() {
            return Tasks.forException(new IllegalStateException("No update has been downloaded"));
        }
    }
}
