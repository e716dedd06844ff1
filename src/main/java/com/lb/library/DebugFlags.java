/*
 * Global debug switches plus logging helpers that write to Logcat only while enabled is true; when
 * it is false every helper returns without logging.
 */
package com.lb.library;

import android.util.Log;

/**
 * 调试开关。enabled 是唯一被设置的开关；DEBUG、debug、logEnabled 等是它的其他名字，由 LibrarySetup.init 同步。
 * TEST_ 开头的和 USE_TEST_SERVER 是测试用的开关，默认关闭。
 */
public class DebugFlags {

    public static boolean enabled = false;

    public static boolean DEBUG = false;
    public static boolean debug = false;
    public static boolean isDebug = false;
    public static boolean DEBUG_ENABLED = false;
    public static boolean LOG_ENABLED = false;
    public static boolean logEnabled = false;
    public static boolean toastEnabled = false;
    public static boolean hintEnabled = false;

    public static boolean TEST_ENABLED = false;
    public static boolean TEST_MODE = false;
    public static boolean TEST_ADS = false;
    public static boolean USE_TEST_SERVER = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, Throwable tr) {
        if (enabled) {
            // The empty message leaves just the throwable's stack trace at debug level.
            Log.d(tag, "", tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (enabled) {
            Log.w(tag, tr);
        }
    }

    public static void logError(String tag, Throwable tr) {
        // logError and logException behave identically: error level, empty message and the stack
        // trace.
        if (enabled) {
            Log.e(tag, "", tr);
        }
    }

    public static void logException(String tag, Throwable tr) {
        if (enabled) {
            Log.e(tag, "", tr);
        }
    }
}
