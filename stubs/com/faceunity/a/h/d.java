package com.faceunity.a.h;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the FaceUnity SDK's manager (shrunk name com.faceunity.a.h.d): log levels and the
 * licence registration. The licence can't be checked here, so registration always fails.
 */
public final class d {
    private static com.faceunity.a.o.d.a_2 logLevel = com.faceunity.a.o.d.a_2.INFO;
    private static com.faceunity.a.o.d.a_2 kitLogLevel = com.faceunity.a.o.d.a_2.INFO;

    private d() {
    }

    public static void a(com.faceunity.a.o.d.a_2 level) {
        kitLogLevel = level;
    }

    public static void b(com.faceunity.a.o.d.a_2 level) {
        logLevel = level;
    }

    /** Registers the licence; answers on the main thread with the failure callback. */
    public static void a(Context context, byte[] auth, com.faceunity.a.c.b_2 callback) {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(() -> callback.b(10001, "licence not accepted"));
    }
}
