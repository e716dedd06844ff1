/*
 * Static wrappers: the debug state and exception logging come from DebugFlags, and the log switch
 * from LogUtil.
 */
package com.tormero.appwall.util;

import com.lb.library.DebugFlags;

public class AppWallDebug {
    public static boolean isDebug() {
        return DebugFlags.DEBUG;
    }

    public static boolean isEnabled() {
        return LogUtil.isLogEnabled();
    }

    public static void log(String tag, Exception e) {
        DebugFlags.log(tag, e);
    }
}
