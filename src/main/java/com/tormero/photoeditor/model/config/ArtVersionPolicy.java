/*
 * Decides whether a fetched art version is newer and when the art version file is due to be
 * checked again, measuring the time since the stored art request time against the interval read
 * from the version file.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.VersionOperator;
import com.tormero.photoeditor.utils.AppSettings;

public class ArtVersionPolicy implements VersionOperator<VersionInfo> {
    @Override
    public int compare(VersionInfo currentInfo, VersionInfo remoteInfo) {
        // Negative when the remote code is higher: 5 against 7 gives -2.
        return currentInfo.getVersionCode() - remoteInfo.getVersionCode();
    }

    @Override
    public void onVersionChecked(long currentVersionCode) {
        AppSettings.getInstance().updateLastRequestTime();
    }

    @Override
    public boolean isExpired(VersionInfo versionInfo) {
        long lastCheckTime = AppSettings.getInstance().getLastRequestTime();
        long now = System.currentTimeMillis();

        // Works in milliseconds, as currentTimeMillis does: a last check at 1000, now at 5000 and
        // an interval of 3000 give 4000 > 3000, so the check is due.
        return now - lastCheckTime > versionInfo.getIntervalTime();
    }
}
