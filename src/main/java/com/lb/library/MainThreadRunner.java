/*
 * Process-wide singleton that posts work to the main thread's message queue through one Handler;
 * any thread may call it.
 */
package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler。
 */
public class MainThreadRunner {

    private static final MainThreadRunner INSTANCE = new MainThreadRunner();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadRunner getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs after at least delayMillis, measured on the uptime clock.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending posts of this exact Runnable instance; one already running is
     * unaffected.
     */
    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
