package com.tormero.photoeditor.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A pen: sets up the paint of each stroke it draws and may draw helpers over the doodle.
 */
public interface DoodlePen {

    /**
     * Draws this pen's helpers over the doodle, in bitmap coordinates.
     */
    void draw(Canvas canvas, DoodleItem doodle);

    /**
     * Sets up the paint of one of this pen's strokes before it is drawn.
     */
    void draw(DoodleDrawable drawable, Paint paint);

    /**
     * The pen a new stroke keeps; a pen without state may return itself.
     */
    DoodlePen copy();
}
