/*
 * Debounces clicks across the whole app. A single static timestamp is shared by all callers, and a
 * click is allowed only when more than 680 ms of elapsed realtime have passed since the last
 * allowed one.
 */
package com.lb.library;

import android.os.SystemClock;

/*
 * 点击节流阀。
 * */
public class ClickThrottle {
    private static final long MIN_CLICK_DELAY_TIME = 680;
    private static long lastClickTime = 0;

    public static boolean isClickAllowed() {
        boolean canClick = false;
        long currentTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - lastClickTime;
        if (elapsedTime > MIN_CLICK_DELAY_TIME) {
            // Only allowed clicks move the timestamp, so rapid rejected taps don't extend the
            // wait.
            lastClickTime = currentTime;
            canClick = true;
        }
        return canClick;
    }
}
