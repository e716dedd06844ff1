package com.lb.library;

import android.os.Build;

/**
 * 系统版本辅助。
 */
public class VersionUtil {
    public static boolean isAndroid13OrLater() {
        return isAtLeast(33);
    }

    /**
     * Inclusive check against the running SDK_INT: isAtLeast(29) is true on API 29 and every later
     * level. Each helper below is one fixed level.
     */
    public static boolean isAtLeast(int sdkApi) {
        return Build.VERSION.SDK_INT >= sdkApi;
    }

    public static boolean isAndroid11OrLater() {
        return isAtLeast(30);
    }

    public static boolean isAndroid10OrLater() {
        return isAtLeast(29);
    }

    public static boolean isOreoOrLater() {
        return isAtLeast(26);
    }

    public static boolean isNougatOrLater() {
        return isAtLeast(24);
    }


    public static boolean isMarshmallowOrLater() {
        return isAtLeast(23);
    }

    public static boolean isLollipopOrLater() {
        return isAtLeast(21);
    }
}
