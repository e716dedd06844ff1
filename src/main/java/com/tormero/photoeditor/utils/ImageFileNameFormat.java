/*
 * Returns a new formatter for IMG_yyyyMMdd_HHmmss file names in the device's default locale.
 */
package com.tormero.photoeditor.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageFileNameFormat {
    public static SimpleDateFormat createImageNameFormat() {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
    }
}
