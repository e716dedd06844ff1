/*
 * Callback that receives a captured photo as a Bitmap.
 */
package com.tormero.face.camera;

import android.graphics.Bitmap;

/**
 * 拍照监听器
 */
public interface PhotoCaptureListener {
    void onBitmapTaken(Bitmap bitmap);
}
