/*
 * Receives a decoded bitmap, which is null whenever loading failed.
 */
package com.tormero.gallery.module.crop;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap bitmap);
}
