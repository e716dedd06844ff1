/*
 * Copies the one DebugFlags.enabled value onto eight other DebugFlags fields and onto
 * DebugConfig.debug, so that all of them agree.
 */
package com.lb.library.setup;

import com.lb.library.DebugConfig;
import com.lb.library.DebugFlags;

/**
 * 把 DebugFlags.enabled 的值带到同一开关的其他名字上（App 先设置 enabled 再调用这里）。
 */
public class LibrarySetup {

    public static void init() {
        // Read once; if enabled changes after init, the copies stay stale until init runs again.
        boolean enabled = DebugFlags.enabled;
        DebugFlags.DEBUG = enabled;
        DebugFlags.debug = enabled;
        DebugFlags.isDebug = enabled;
        DebugFlags.DEBUG_ENABLED = enabled;
        DebugFlags.LOG_ENABLED = enabled;
        DebugFlags.logEnabled = enabled;
        DebugFlags.toastEnabled = enabled;
        DebugFlags.hintEnabled = enabled;
        DebugConfig.debug = enabled;
    }
}
