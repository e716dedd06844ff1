/*
 * A process-wide log switch that stays off until setLogEnabled(true) is called.
 */
package com.tormero.appwall.util;

public class LogUtil {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
