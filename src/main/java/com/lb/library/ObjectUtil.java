/*
 * Null-safe equality: two nulls are equal; otherwise a.equals(b) decides.
 */
package com.lb.library;

public class ObjectUtil {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
