/*
 * Receives the outcome of a view capture: a bitmap or failure.
 */
package com.tormero.gallery.module.crop;

import android.graphics.Bitmap;

public interface CropResultListener {
    void onCropFailure();

    void onCropSuccess(Bitmap bitmap);
}
