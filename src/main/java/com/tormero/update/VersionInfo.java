/*
 * Snapshot of the installed package's version name and last update time, read once from
 * PackageManager. Any exception is logged and leaves the defaults of 0 and null, which hasVersion
 * reports as missing. UpdateManager2 compares the time with the current time to measure how old
 * the installed version is.
 */
package com.tormero.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lb.library.DateFormatUtil;
import com.lb.library.DebugFlags;

public class VersionInfo {

    private long lastUpdateTime;
    private String versionName;

    private VersionInfo() {
    }

    /**
     * Looks up this app's own package. lastUpdateTime is in milliseconds since the epoch, so it
     * can be compared with System.currentTimeMillis.
     */
    public static VersionInfo create(Context context) {
        VersionInfo versionInfo = new VersionInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionInfo.setVersionName(packageInfo.versionName);
            versionInfo.setLastUpdateTime(packageInfo.lastUpdateTime);
        } catch (Exception e) {
            DebugFlags.logException("VersionInfo", e);
        }
        return versionInfo;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * False when the lookup failed or returned no name, which makes the automatic update check
     * skip.
     */
    public boolean hasVersion() {
        return lastUpdateTime > 0 && versionName != null;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "lastUpdateTime=" + DateFormatUtil.formatDate(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
