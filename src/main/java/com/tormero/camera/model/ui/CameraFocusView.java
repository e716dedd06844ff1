/*
 * Draws a white ring a fixed 72 dp wide. showCameraFocus places it around a point by calling
 * layout directly, then shrinks it from 1.3 times to full size over 200 ms.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

/**
 * Focus ring, laid out around the tapped point.
 */
public class CameraFocusView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFocusWidth;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFocusWidth = DensityUtils.dp2px(context, 72f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        mPaint.setColor(Color.WHITE);
    }

    public int getFocusWidth() {
        return mFocusWidth;
    }

    /**
     * Places the ring centred on (x, y) and shows it.
     */
    public void showCameraFocus(float x, float y) {
        // For a 144 px ring and x = 500, left is 428 and right is 572, so the ring centres on the
        // tap.
        int left = Math.round(x - mFocusWidth / 2f);
        int top = Math.round(y - mFocusWidth / 2f);
        layout(left, top, left + mFocusWidth, top + mFocusWidth);
        setVisibility(View.VISIBLE);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // The radius is inset by one stroke width so the stroke stays inside the view; a view too
        // small for that draws nothing.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (r > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        }
    }
}
