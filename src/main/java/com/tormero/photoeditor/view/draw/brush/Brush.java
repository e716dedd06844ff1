/*
 * Brush contract: moveTo starts a stroke, lineTo or extendTo follow the pointer, draw renders,
 * reset clears.
 */
package com.tormero.photoeditor.view.draw.brush;

import android.graphics.Canvas;

/**
 * 画笔的行为接口
 */
public interface Brush {

    void reset();

    void setWidth(float width);

    void setAlpha(int a);

    void extendTo(float x, float y);

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void draw(Canvas canvas);
}
