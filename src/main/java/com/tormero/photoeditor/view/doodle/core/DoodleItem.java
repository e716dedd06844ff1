package com.tormero.photoeditor.view.doodle.core;

import android.graphics.Bitmap;

/**
 * The doodle surface as its listeners and pens see it.
 */
public interface DoodleItem {

    /**
     * The source bitmap the strokes are drawn over.
     */
    Bitmap getBitmap();

    /**
     * Bitmap pixels per screen pixel at the fitted zoom.
     */
    float getUnitSize();

    /**
     * Stroke width of the next stroke, in bitmap pixels.
     */
    void setSize(float size);
}
