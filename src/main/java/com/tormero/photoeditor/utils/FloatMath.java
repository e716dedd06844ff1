/*
 * Small float helpers: the extremes of a variable argument list, half-up decimal rounding through
 * BigDecimal, and a tolerance comparison built on that rounding.
 */
package com.tormero.photoeditor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatMath {

    public static float minOf(float... floats) {
        // Starting at Float.MAX_VALUE means a call with no arguments returns Float.MAX_VALUE;
        // maxOf likewise returns -Float.MAX_VALUE.
        float min = Float.MAX_VALUE;
        for (float f : floats) {
            min = Math.min(min, f);
        }
        return min;
    }

    public static float maxOf(float... floats) {
        float max = -Float.MAX_VALUE;
        for (float f : floats) {
            max = Math.max(max, f);
        }
        return max;
    }

    public static float roundTo(float value, int decimals) {
        return new BigDecimal(value)
                .setScale(decimals, RoundingMode.HALF_UP)
                .floatValue();
    }

    public static boolean nearlyEqual(float a, float b) {
        return nearlyEqualAt(a, b, 3);
    }

    public static boolean nearlyEqualAt(float a, float b, int decimals) {
        // With 3 decimals epsilon is 0.001, and both values are rounded to 3 places first, so
        // 1.2341 and 1.2344 both become 1.234 and compare equal.
        float epsilon = (float) (1f / Math.pow(10, decimals));
        return Math.abs(roundTo(a, decimals) - roundTo(b, decimals)) < epsilon;
    }

}
