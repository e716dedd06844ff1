/*
 * Lets the user drag a ring over a bitmap and reports the color under its center. Touches move the
 * ring by the finger's relative motion and checkPoint keeps it inside the view. getColorByPoint
 * then samples currentBitmap at that point, updates the ring color and notifies the listener. View
 * coordinates are used directly as bitmap pixel coordinates. onSizeChanged and reset both recenter
 * the ring and sample once.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;

public class ColorPickerView extends View {

    private int radius;
    private int line;

    private int viewWidth;
    private int viewHeight;

    /**
     * The last sampled color. It keeps its previous value when a sample fails or reads 0.
     */
    private int pickerColor;
    /**
     * True when pickerColor has a luminance of at least 0.5. onDraw then draws the outline rings
     * and ticks in black instead of white.
     */
    private boolean lightColor;
    private Point currentPoint;
    private Point lastPoint;

    private Bitmap currentBitmap;

    private Paint paint;
    private OnColorPickerChangeListener onColorPickerChangeListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        radius = DensityUtils.dp2px(context, 40);
        line = DensityUtils.dp2px(context, 6);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        currentPoint = new Point();
        lastPoint = new Point();
    }

    /**
     * Clamps the center into the view. The upper bounds are the last pixel, viewWidth - 1 and
     * viewHeight - 1.
     */
    private void checkPoint() {

        if (currentPoint.x < 0) {
            currentPoint.x = 0;
        }
        if (currentPoint.x > viewWidth - 1) {
            currentPoint.x = viewWidth - 1;
        }

        if (currentPoint.y < 0) {
            currentPoint.y = 0;
        }

        if (currentPoint.y > viewHeight - 1) {
            currentPoint.y = viewHeight - 1;
        }

    }

    private void getColorByPoint() {
        int color = 0;
        // getPixel throws when the bitmap is null or the point lies outside it. The exception is
        // caught, color stays 0, and the old pickerColor is kept.
        try {
            color = currentBitmap.getPixel(currentPoint.x, currentPoint.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fully transparent black pixel reads as 0 and is treated the same as a failed read.
        if (color != 0) {
            pickerColor = color;
        }

        lightColor = (ColorUtils.calculateLuminance(pickerColor) >= 0.5);

        // The listener hears every sample, including those from onSizeChanged and reset, not only
        // those from touches.
        if (onColorPickerChangeListener != null) {
            onColorPickerChangeListener.onColorPicker(pickerColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 10 dp stroke centered 5 dp inside radius covers the band from radius minus 10 dp to
        // radius. The two 2 dp rings drawn next outline that band in the contrast color.
        paint.setColor(pickerColor);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 10));
        canvas.drawCircle(currentPoint.x, currentPoint.y,
                radius - DensityUtils.dp2px(getContext(), 5), paint);

        paint.setColor(lightColor ? Color.BLACK : Color.WHITE);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
        canvas.drawCircle(currentPoint.x, currentPoint.y, radius, paint);

        canvas.drawCircle(currentPoint.x, currentPoint.y,
                radius - DensityUtils.dp2px(getContext(), 10), paint);

        // Four crosshair ticks run from 2 dp to line pixels out from the center, leaving a gap in
        // the middle.
        canvas.drawLine(currentPoint.x,
                currentPoint.y - DensityUtils.dp2px(getContext(), 2), currentPoint.x,
                currentPoint.y - line, paint);

        canvas.drawLine(currentPoint.x,
                currentPoint.y + DensityUtils.dp2px(getContext(), 2), currentPoint.x,
                currentPoint.y + line, paint);

        canvas.drawLine(currentPoint.x - DensityUtils.dp2px(getContext(), 2),
                currentPoint.y, currentPoint.x - line, currentPoint.y, paint);

        canvas.drawLine(currentPoint.x + DensityUtils.dp2px(getContext(), 2),
                currentPoint.y, currentPoint.x + line, currentPoint.y, paint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // Any resize moves the ring back to the center and resamples.
        currentPoint.x = viewWidth / 2;
        currentPoint.y = viewHeight / 2;

        getColorByPoint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastPoint is set before falling through, so the down event moves nothing and
                // later moves add the finger's change. For example, a down at (100,100) then a
                // move to (130,90) shifts the center by +30 and -10.
                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();
                // fall through
            case MotionEvent.ACTION_MOVE:

                currentPoint.x += (int) event.getX() - lastPoint.x;
                currentPoint.y += (int) event.getY() - lastPoint.y;

                lastPoint.x = (int) event.getX();
                lastPoint.y = (int) event.getY();

                checkPoint();
                getColorByPoint();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (onColorPickerChangeListener != null) {
                    onColorPickerChangeListener.onColorPickerEnd();
                }
                invalidate();
                break;
            // getAction is not masked, so secondary pointer events carry index bits and land here,
            // where they only redraw.
            default:
                invalidate();
                break;
        }
        // Returns true for every action, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void reset() {
        // Clearing to 0 first means a failed or transparent sample at the center leaves
        // pickerColor at 0, and the listener then receives 0.
        pickerColor = 0;

        currentPoint.x = viewWidth / 2;
        currentPoint.y = viewHeight / 2;

        getColorByPoint();

        invalidate();
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        // Only stores the bitmap. Nothing is resampled or redrawn until the next touch, resize or
        // reset.
        this.currentBitmap = currentBitmap;
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener onColorPickerChangeListener) {
        this.onColorPickerChangeListener = onColorPickerChangeListener;
    }

    public interface OnColorPickerChangeListener {

        void onColorPicker(int color);

        void onColorPickerEnd();
    }
}
