// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play Core app-update): called members only.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;
    private final int availableVersionCode;

    AppUpdateInfo(int updateAvailability, int installStatus, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.availableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public long totalBytesToDownload() {
        return 0;
    }

    /**
     * No update type is allowed while no update is available.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
