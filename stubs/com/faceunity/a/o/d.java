package com.faceunity.a.o;

import android.util.Log;

/** Stand-in for the FaceUnity SDK's logger. */
public final class d {
    private d() {
    }

    public enum a_2 {
        TRACE, INFO
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
