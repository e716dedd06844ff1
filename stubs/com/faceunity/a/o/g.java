package com.faceunity.a.o;

import android.os.SystemClock;

/** Stand-in for the FaceUnity SDK's frame limiter. */
public final class g {
    private static long lastFrame;

    private g() {
    }

    /** Sleeps so that successive calls run at most fps times a second. */
    public static synchronized void a(int fps) {
        long now = SystemClock.uptimeMillis();
        long wait = lastFrame + 1000L / fps - now;
        if (lastFrame > 0 && wait > 0) {
            SystemClock.sleep(wait);
            now += wait;
        }
        lastFrame = now;
    }
}
