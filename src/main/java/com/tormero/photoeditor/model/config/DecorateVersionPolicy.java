/*
 * Expiry and ordering rules for decorate versions, with the last request time kept in AppSettings.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.VersionOperator;
import com.tormero.photoeditor.utils.AppSettings;

public class DecorateVersionPolicy implements VersionOperator<VersionInfo> {
    public DecorateVersionPolicy() {
    }

    /**
     * Positive when first has the higher version code, zero when they are equal.
     */
    public int compare(VersionInfo first, VersionInfo second) {
        return first.getVersionCode() - second.getVersionCode();
    }

    /**
     * The time argument is unused; AppSettings stamps its own request time.
     */
    public void onVersionChecked(long time) {
        AppSettings.getInstance().updateDecorateRequestTime();
    }

    @Override
    public boolean isExpired(VersionInfo versionInfo) {
        long oldTime = AppSettings.getInstance().getDecorateRequestTime();
        long currentTime = System.currentTimeMillis();
        // Expired once the elapsed milliseconds exceed the interval: recorded 1000, now 3601001
        // and interval 3600000 give 3600000 elapsed… plus one, so it is expired.
        return currentTime - oldTime > versionInfo.getIntervalTime();
    }

}
