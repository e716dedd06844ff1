/*
 * Gives an array's length, counting a null array as 0.
 */
package com.lb.library;

public class ArrayHelper {

    public static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
