/*
 * Adds color setting to Brush for brushes whose color can change.
 */
package com.tormero.photoeditor.view.draw.brush;

/**
 * 颜色画笔
 */
public interface ColorBrush extends Brush {
    void setColor(int color);
}
