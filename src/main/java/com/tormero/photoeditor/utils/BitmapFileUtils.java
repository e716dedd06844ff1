package com.tormero.photoeditor.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Writes a bitmap to a file.
 */
public class BitmapFileUtils {

    private BitmapFileUtils() {
    }

    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        return BitmapUtils.compress(bitmap, file, format, recycle);
    }
}
