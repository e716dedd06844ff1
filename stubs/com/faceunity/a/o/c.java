package com.faceunity.a.o;

import java.util.Arrays;

/** Stand-in for the FaceUnity SDK's number helpers. */
public final class c {
    private c() {
    }

    /** Float equality within 1e-6. */
    public static boolean a(float x, float y) {
        return Math.abs(x - y) < 1e-6f;
    }

    public static float[] a(float[] matrix) {
        return Arrays.copyOf(matrix, matrix.length);
    }
}
