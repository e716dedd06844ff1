/*
 * Draws a Drawable as a sticker, sized by its intrinsic width and height, with the bounds and
 * points recomputed once at construction from those sizes. Alpha is fixed at full, and setAlpha
 * ignores its argument.
 */
package com.tormero.photoeditor.view.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.tormero.photoeditor.view.sticker.base.StickerItem2;

/**
 * 图像贴纸
 */
public class DrawableSticker extends StickerItem2 {

    private Drawable drawable;
    private String name;

    public DrawableSticker(Drawable drawable, String name) {
        this.drawable = drawable;
        this.name = name;
        updateBounds();
        updatePoints();
    }

    public String getName() {
        return name;
    }

    /**
     * alpha is not applied to this sticker
     */
    @Override
    public void setAlpha(int paint) {
        //Do nothing
    }

    /**
     * draw sticker image
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.save();
        canvas.concat(getMatrix());
        // Bounds are set on each draw because the drawable paints only inside its bounds, and the
        // bounds can change when the sticker does.
        drawable.setBounds(getBounds());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Object getDrawable() {
        return drawable;
    }

    /**
     * returns the drawable's width
     */
    @Override
    public int getWidth() {
        // Drawables with no intrinsic size return -1 here, which then feeds into the sticker's
        // bounds.
        return drawable.getIntrinsicWidth();
    }

    /**
     * returns the drawable's height
     */
    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    /**
     * returns max alpha
     */
    @Override
    public int getAlpha() {
        return 255;
    }

}
