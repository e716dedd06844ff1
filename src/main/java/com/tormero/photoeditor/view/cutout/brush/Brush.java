/*
 * Stroke tool contract: moveTo starts a path, quadTo or lineTo extend it, draw paints it, and
 * reset clears it.
 */
package com.tormero.photoeditor.view.cutout.brush;

import android.graphics.Canvas;

public interface Brush {
    void reset();

    void setStrokeWidth(float width);

    void moveTo(float x, float y);

    void draw(Canvas canvas);

    void setBlur(float blur);

    void quadTo(float x, float y);

    void lineTo(float x, float y);
}
