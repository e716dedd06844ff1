/*
 * Holds one image source for ScaleImageView: each factory sets either a path or a bitmap and
 * leaves the other null.
 */
package com.tormero.gallery.view.subscaleview;

import android.graphics.Bitmap;

/**
 * An image for ScaleImageView: a file path or a ready bitmap.
 */
public class ImageSources {

    private final String path;
    private final Bitmap bitmap;

    private ImageSources(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public static ImageSources fromPath(String path) {
        return new ImageSources(path, null);
    }

    /**
     * When a bitmap is set, ScaleImageView shows it as it is and decodes nothing.
     */
    public static ImageSources fromBitmap(Bitmap bitmap) {
        return new ImageSources(null, bitmap);
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
