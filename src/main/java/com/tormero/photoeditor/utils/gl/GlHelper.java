package com.tormero.photoeditor.utils.gl;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL error check of the HDR screen.
 */
public class GlHelper {
    private static final String TAG = "GlHelper";

    private GlHelper() {
    }

    /** Logs and returns the pending GL error, 0 when there is none. */
    public static int checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "GL error: 0x" + Integer.toHexString(error));
        }
        return error;
    }
}
