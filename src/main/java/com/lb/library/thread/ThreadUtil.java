/*
 * Reports whether the caller is on the main thread, by asking BackgroundExecutor.
 */
package com.lb.library.thread;

import com.lb.library.BackgroundExecutor;

public class ThreadUtil {

    public static boolean isMainThread() {
        return BackgroundExecutor.isMainThread();
    }
}
