/*
 * Two stateless pens for the doodle. Neither draws helpers over the view. BRUSH leaves the stroke
 * paint as the colour configured it. ERASER swaps the paint's shader for one built from the
 * doodle's source bitmap, so its strokes paint the original pixels back.
 */
package com.tormero.photoeditor.view.doodle;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.tormero.photoeditor.view.doodle.core.DoodleDrawable;
import com.tormero.photoeditor.view.doodle.core.DoodleItem;
import com.tormero.photoeditor.view.doodle.core.DoodlePen;

/**
 * The built-in pens: BRUSH paints with the current colour, ERASER paints the source bitmap back.
 */
public enum DoodlePenType implements DoodlePen {
    BRUSH,
    ERASER;

    @Override
    public void draw(Canvas canvas, DoodleItem doodle) {
    }

    @Override
    public void draw(DoodleDrawable drawable, Paint paint) {
        if (this == ERASER) {
            // This replaces any shader the stroke's colour set. With no local matrix, the shader's
            // bitmap pixels land at the same bitmap coordinates the stroke path uses.
            paint.setShader(new BitmapShader(drawable.getDoodle().getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public DoodlePen copy() {
        // Enum constants hold no state, so every stroke can share the same instance.
        return this;
    }
}
