/*
 * Tells a caller whether a background image load produced a bitmap.
 */
package com.tormero.gallery.module.crop;

public interface LoadResultListener {
    void onLoaded();

    void onLoadFailed();
}
