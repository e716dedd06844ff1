/*
 * Ordering and expiry rules for font versions, with the last request time kept in AppSettings.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.VersionOperator;
import com.tormero.photoeditor.utils.AppSettings;

public class FontVersionPolicy implements VersionOperator<VersionInfo> {
    public FontVersionPolicy() {
    }

    public int compare(VersionInfo first, VersionInfo second) {
        // Positive when first is newer. The time parameter in onVersionChecked is ignored.
        return first.getVersionCode() - second.getVersionCode();
    }

    public void onVersionChecked(long time) {
        AppSettings.getInstance().updateFontRequestTime();
    }

    /**
     * True once the time since the stored font request time is longer than the interval from the
     * version file.
     */
    public boolean isExpired(VersionInfo versionInfo) {
        long oldTime = AppSettings.getInstance().getFontRequestTime();
        long currentTime = System.currentTimeMillis();
        return currentTime - oldTime > versionInfo.getIntervalTime();
    }
}
