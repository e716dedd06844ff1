/*
 * A control icon drawn around a center point at its drawable's intrinsic size, with a circular hit
 * area and touch events passed on to an optional action listener. setCenter stores the center and
 * builds the translation that draw applies, so an icon draws at the origin until setCenter is
 * called. The type value is only stored for callers to read. Each touch callback forwards to the
 * wrapped listener.
 */
package com.tormero.photoeditor.view.sticker.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.view.sticker.StickerView;

public class StickerIcon implements StickerTouchListener {
    /**
     * Identity until the first setCenter; draw concatenates it onto the canvas so the drawable's
     * top-left lands half a size up and left of the center.
     */
    private final Matrix translateMatrix = new Matrix();
    private Drawable drawable;
    private final float radius;
    private Context context;
    private Rect bounds;
    private float centerX;
    private float centerY;
    private int type;
    private StickerTouchListener listener;
    
    public StickerIcon(Context context, int drawableId, int type, StickerTouchListener listener) {
        this.context = context;
        // mutate gives this icon its own drawable state, so changes to it do not spread to other
        // users of the same resource.
        drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        // Radius of 10dp; isHit doubles it, so the hit circle is 20dp across the radius whatever
        // the drawable's size.
        radius = DensityUtils.dpToPx(context, 10);
        this.type = type;
        this.listener = listener;
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }
    
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }
    
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        // Centers the drawable on the point: a 48x48 icon centered at (100, 200) is translated to
        // (76, 176).
        translateMatrix.setTranslate(centerX - getWidth() / 2.0f, centerY - getHeight() / 2.0f);
    }
    
    /**
     * Bounds are rebuilt for the new drawable's intrinsic size, but the translation is recomputed
     * only on the next setCenter, so until then centering uses the old size.
     */
    public void setDrawableRes(int drawableRes) {
        drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }
    
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(translateMatrix);
        // Bounds are reapplied on every draw, so the drawable always renders at its intrinsic size
        // from (0, 0) before translation.
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }
    
    public boolean isHit(float x, float y) {
        // Tests squared distance against (2 * radius)^2 to avoid a square root; with radius 30px,
        // any tap within 60px of the center counts.
        return (Math.pow(centerX - x, 2) + Math.pow(centerY - y, 2)) <= Math.pow(radius + radius, 2);
    }
    
    public int getType() {
        return type;
    }
    
    public StickerTouchListener getListener() {
        return listener;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        // A null listener makes the icon inert for touches while it still draws and hit-tests.
        if (listener != null) {
            listener.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        if (listener != null) {
            listener.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (listener != null) {
            listener.onActionUp(stickerView, event);
        }
    }
}
