package com.tormero.gallery.util;

import java.text.NumberFormat;

/**
 * Item counts as shown in album labels, grouped by the user's locale (1,234).
 */
public class CountFormatter {

    public static String format(int count) {
        return NumberFormat.getIntegerInstance().format(count);
    }
}
