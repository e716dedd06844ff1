package com.tormero.photoeditor.utils;

import java.util.Collection;

/**
 * List checks of the photo editor.
 */
public class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
