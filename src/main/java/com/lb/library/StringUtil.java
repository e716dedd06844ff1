/*
 * Null-safe string equality through ObjectUtil.equals.
 */
package com.lb.library;

public class StringUtil {

    public static boolean isEqual(String a, String b) {
        return ObjectUtil.equals(a, b);
    }
}
