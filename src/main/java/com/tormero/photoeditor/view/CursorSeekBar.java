/*
 * Maps values from -MAX to MAX linearly onto the view's width minus padding on each side. It draws
 * a tick ruler and a cursor from that mapping and turns touch positions back into values through
 * the inverse mapping. Programmatic changes report fromUser false and drags report true. A drag is
 * framed by start and stop tracking calls.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Angle ruler from -MAX to MAX with 0 in the middle: ticks every 5 units, a cursor line at the
 * current value and the value above it. Dragging sets the value with fromUser true.
 */
public class CursorSeekBar extends View {

    public static final float MAX = 45f;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private float progress;
    private CursorSeekBarListener listener;

    public CursorSeekBar(Context context) {
        this(context, null);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = DensityUtils.dp2px(context, 16f);
        tickPaint.setColor(0x99FFFFFF);
        tickPaint.setStrokeWidth(DensityUtils.dp2px(context, 1f));
        cursorPaint.setColor(0xFFFFC107);
        cursorPaint.setStrokeWidth(DensityUtils.dp2px(context, 2f));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.sp2px(context, 11f));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListener(CursorSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * The value is clamped to the range. With notify, the listener hears of it with fromUser
     * false.
     */
    public void setProgress(float progress, boolean notify) {
        // There is no equality check here, so notify fires even when the value is unchanged.
        this.progress = Math.max(-MAX, Math.min(MAX, progress));
        invalidate();
        if (notify && listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    private float valueToX(float value) {
        float width = getWidth() - padding * 2;
        // Example: width 432 and padding 16 leave a 400 px track, so 0 maps to 16 + 0.5 * 400 =
        // 216 and 45 maps to 416.
        return padding + (value + MAX) / (MAX * 2) * width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = DensityUtils.dp2px(getContext(), 48f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - padding / 2f;
        float tick = getHeight() / 5f;
        // Nineteen ticks run from -45 to 45; multiples of 15, including 0 and both ends, are drawn
        // 1.6 times longer.
        for (int v = (int) -MAX; v <= MAX; v += 5) {
            float x = valueToX(v);
            canvas.drawLine(x, bottom - (v % 15 == 0 ? tick * 1.6f : tick), x, bottom, tickPaint);
        }
        float x = valueToX(progress);
        canvas.drawLine(x, bottom - tick * 2.2f, x, bottom, cursorPaint);
        // The cast truncates toward zero, so -3.7 is shown as -3.
        canvas.drawText(String.valueOf((int) progress), x, bottom - tick * 2.6f, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied before onStopTrackingTouch, so the listener already
                // has the final value.
                trackTouch(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        float width = getWidth() - padding * 2;
        // Before layout the width is zero and the division below would be meaningless.
        if (width <= 0) {
            return;
        }
        // Inverse of valueToX: with the 400 px track above, x = 316 gives 300 / 400 * 90 - 45 =
        // 22.5; touches past either end clamp to MAX or -MAX.
        float value = (x - padding) / width * MAX * 2 - MAX;
        value = Math.max(-MAX, Math.min(MAX, value));
        // Listeners hear only of actual changes, not of every move event.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, true);
            }
        }
    }

    public interface CursorSeekBarListener {
        void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CursorSeekBar seekBar);

        void onStopTrackingTouch(CursorSeekBar seekBar);
    }
}
