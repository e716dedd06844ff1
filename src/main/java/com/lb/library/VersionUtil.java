/*
 * Compares the running SDK level Build.VERSION.SDK_INT with fixed API levels. Each named check is
 * shorthand for isAtLeast with one Build.VERSION_CODES constant.
 */
package com.lb.library;

import android.os.Build;

/**
 * 系统版本辅助。
 */
public class VersionUtil {
    public static boolean isAndroid13OrLater() {
        return isAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean isAtLeast(int sdkApi) {
        // True on the given API level or any newer one; isAtLeast(26) is true on an API 28 device.
        return Build.VERSION.SDK_INT >= sdkApi;
    }

    public static boolean isAndroid11OrLater() {
        return isAtLeast(Build.VERSION_CODES.R);
    }

    public static boolean isAndroid10OrLater() {
        return isAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isOreoOrLater() {
        return isAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isNougatOrLater() {
        return isAtLeast(Build.VERSION_CODES.N);
    }


    public static boolean isMarshmallowOrLater() {
        return isAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isLollipopOrLater() {
        return isAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }
}
