/*
 * Compares floats with an absolute tolerance of 0.0001, so 1.00005f equals 1f; NaN never compares
 * equal.
 */
package com.lb.library;

public class FloatUtil {
    private static final float FLOAT_EQUALS_EPSILON = 0.0001f;

    /**
     * 比较 2 个浮点数是否相等。
     */
    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < FLOAT_EQUALS_EPSILON;
    }
}
