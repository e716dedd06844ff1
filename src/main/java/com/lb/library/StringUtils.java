/*
 * Lenient parsing and comparison helpers that fall back to a default instead of throwing.
 */
package com.lb.library;

import android.text.TextUtils;

import java.math.BigInteger;

public class StringUtils {

    public static float parseFloat(String value, float defaultValue) {
        try {
            // Null or empty text returns the default without trying to parse.
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            if (DebugFlags.enabled) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static int parseInt(String value, int defaultValue) {
        return parseIntWithRadix(value, 10, defaultValue);
    }

    public static int parseIntWithRadix(String value, int radix, int defaultValue) {
        int result = defaultValue;
        try {
            // BigInteger accepts any length and intValue keeps the low 32 bits, so "4294967297"
            // becomes 1; null or malformed text yields the default.
            result = new BigInteger(value, radix).intValue();
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isEqual(Object now, Object prev) {
        return (now == null) ? (prev == null) : now.equals(prev);
    }

    public static boolean isBlank(String str) {
        // Whitespace-only text counts as blank.
        return (str == null) || "".equals(str.trim());
    }
}
