/*
 * Checks the device maker by substring match on the manufacturer name, and detects ARC devices
 * through a cached package-manager feature check.
 */
package com.lb.library;

import android.app.Application;
import android.os.Build;

public class RomUtils {
    /**
     * 0 means not yet checked, 1 means the feature is present, and -1 means it is absent.
     */
    private static int arcState;

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isManufacturer(String manufacturer) {
        if (Build.MANUFACTURER != null) {
            // The manufacturer is lowercased but the argument is not, so callers must pass
            // lowercase text; "huawei" matches "HUAWEI".
            return Build.MANUFACTURER.toLowerCase().contains(manufacturer);
        }
        return false;
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static boolean isOppo() {
        return isManufacturer("oppo");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    public static boolean isQiku() {
        return isManufacturer("qiku");
    }

    public static boolean isFlyme() {
        return isManufacturer("flyme");
    }

    public static boolean isSamsung() {
        return isManufacturer("samsung");
    }

    public static boolean isArcDevice() {
        if (arcState == 0) {
            Application application = ActivityTracker.getInstance().getApplication();
            // With no Application yet, arcState stays 0, the call returns false, and the next call
            // checks again.
            if (application != null) {
                arcState = application.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") ? 1 : -1;
            }
        }
        return arcState == 1;
    }
}
