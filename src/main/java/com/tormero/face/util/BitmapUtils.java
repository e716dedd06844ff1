package com.tormero.face.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Recycles the bitmap; null and already recycled bitmaps are ignored.
     */
    public static void release(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
