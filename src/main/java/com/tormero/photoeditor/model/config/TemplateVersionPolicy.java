/*
 * Decides whether a fetched template version is newer and when to check again. It uses the
 * template request time kept in AppSettings, which is separate from the art request time, so the
 * two checks fall due independently.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.VersionOperator;
import com.tormero.photoeditor.utils.AppSettings;

public class TemplateVersionPolicy implements VersionOperator<VersionInfo> {
    @Override
    public int compare(VersionInfo currentInfo, VersionInfo remoteInfo) {
        // Negative when the remote code is higher: 5 against 7 gives -2.
        return currentInfo.getVersionCode() - remoteInfo.getVersionCode();
    }

    @Override
    public void onVersionChecked(long currentVersionCode) {
        AppSettings.getInstance().updateTemplateRequestTime();
    }

    @Override
    public boolean isExpired(VersionInfo versionInfo) {
        long lastCheckTime = AppSettings.getInstance().getTemplateRequestTime();
        long now = System.currentTimeMillis();

        // Works in milliseconds: a last check at 1000, now at 5000 and an interval of 3000 give
        // 4000 > 3000, so the check is due.
        return now - lastCheckTime > versionInfo.getIntervalTime();
    }
}
