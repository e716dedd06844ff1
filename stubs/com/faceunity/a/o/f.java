package com.faceunity.a.o;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

/** Stand-in for the FaceUnity SDK's GL utilities (textures, matrices, errors). */
public final class f {
    /** The identity matrix. */
    public static final float[] a = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private f() {
    }

    private static float[] scale(float sx, float sy) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, sx, sy, 1f);
        return matrix;
    }

    /** MVP matrix that fills a viewW x viewH view with a texW x texH texture (center crop). */
    public static float[] a(float viewW, float viewH, int texW, int texH) {
        if (viewW <= 0 || viewH <= 0 || texW <= 0 || texH <= 0)
            return a.clone();
        float viewRatio = viewW / viewH;
        float texRatio = texW / (float) texH;
        return texRatio > viewRatio ? scale(texRatio / viewRatio, 1f) : scale(1f, viewRatio / texRatio);
    }

    public static float[] a(int viewW, int viewH, int texW, int texH) {
        return a((float) viewW, (float) viewH, texW, texH);
    }

    /** MVP matrix that fits a texW x texH texture inside a viewW x viewH view. */
    public static float[] b(int viewW, int viewH, int texW, int texH) {
        if (viewW <= 0 || viewH <= 0 || texW <= 0 || texH <= 0)
            return a.clone();
        float viewRatio = viewW / (float) viewH;
        float texRatio = texW / (float) texH;
        return texRatio > viewRatio ? scale(1f, viewRatio / texRatio) : scale(texRatio / viewRatio, 1f);
    }

    /** Creates a texture of the given target; 0 when GL gives none. */
    public static int a(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Uploads a bitmap into a new 2D texture. */
    public static int a(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return 0;
        int texture = a(GLES20.GL_TEXTURE_2D);
        if (texture > 0)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    public static void a(int[] textures) {
        if (textures != null && textures.length > 0)
            GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    /** Logs a pending GL error after op. */
    public static void a(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR)
            Log.e("GlUtil", op + ": glError 0x" + Integer.toHexString(error));
    }

    /** The GL ES major version the device supports (2 or 3). */
    public static int a(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int version = am == null ? 0 : am.getDeviceConfigurationInfo().reqGlEsVersion;
        return version >= 0x30000 ? 3 : 2;
    }
}
