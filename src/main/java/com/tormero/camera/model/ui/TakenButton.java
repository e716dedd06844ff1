/*
 * Draws a shutter button in onDraw from a few flags. An outer ring takes its colour from the white
 * theme. Inside the ring is a disc, shrunk further in state 1, or in state 2 a rounded square plus
 * a red progress arc that starts at the top. Size, margin and alpha changes go to a
 * TakenButtonAnimation created on first use. setState, setRecordModel and setWhiteTheme redraw
 * only on a real change, and leaving state 2 resets the progress.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.tormero.camera.activity.camera.bottom.TakenButtonAnimation;

/**
 * Shutter button. State 0 is idle, 1 a running countdown or burst, 2 a recording; in record
 * mode the inner disc is red, and while recording a ring shows the progress.
 */
public class TakenButton extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mState;
    private boolean mRecordModel;
    private boolean mVibrationFeedback;
    /**
     * Starts true, so a new button draws a white ring until setWhiteTheme(false) switches it to
     * the pink accent.
     */
    private boolean mWhiteTheme = true;
    private float mProgress;
    private TakenButtonAnimation mAnimation;

    public TakenButton(Context context) {
        this(context, null);
    }

    public TakenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view consume taps and call performClick, so the haptic feedback below runs on
        // each tap.
        setClickable(true);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            if (state != 2) {
                // Progress belongs only to a recording; clearing it means the next recording
                // begins with an empty arc.
                mProgress = 0;
            }
            invalidate();
        }
    }

    public boolean isRecordModel() {
        return mRecordModel;
    }

    public void setRecordModel(boolean recordModel) {
        if (mRecordModel != recordModel) {
            mRecordModel = recordModel;
            invalidate();
        }
    }

    /**
     * Recording progress from 0 to 1.
     */
    public void setProgress(float progress) {
        // Clamped to 0..1: for example, 1.3 draws a full circle and -0.2 draws no arc.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public void setVibrationFeedback(boolean vibrationFeedback) {
        mVibrationFeedback = vibrationFeedback;
    }

    public void setWhiteTheme(boolean whiteTheme) {
        if (mWhiteTheme != whiteTheme) {
            mWhiteTheme = whiteTheme;
            invalidate();
        }
    }

    /**
     * @param location {width, height, bottomMargin, alpha 0..255}; negative values keep the current one
     */
    public void setLocation(int[] location, boolean animation) {
        if (mAnimation == null) {
            // Created lazily, so the animation object exists only for buttons that are actually
            // moved.
            mAnimation = new TakenButtonAnimation(this);
        }
        mAnimation.animateToLocation(location, animation);
    }

    @Override
    public boolean performClick() {
        // The haptic pulse comes before the click is dispatched to listeners.
        if (mVibrationFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the diameter, so a non-square view draws a centred circle.
        float size = Math.min(getWidth(), getHeight());
        // Nothing is drawn until layout has given the view a size.
        if (size <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring width is 1/14 of the diameter. For size 140 the stroke is 10 and the ring is
        // drawn at radius 70 - 5 = 65, so the stroke stays inside the view.
        float stroke = size / 14f;
        int ringColor = mWhiteTheme ? Color.WHITE : 0xFFFF75A0;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(ringColor);
        canvas.drawCircle(cx, cy, size / 2f - stroke / 2f, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        // Record mode paints the inner shape red whatever the theme; otherwise it takes the ring
        // colour.
        mPaint.setColor(mRecordModel ? 0xFFFF3B30 : ringColor);
        if (mState == 2) {
            // A rounded square while recording, so the button reads as "stop".
            float half = size / 6f;
            // A square of side size/3 (about 46.7 for size 140), with corners rounded by a third
            // of its half side.
            mRect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawRoundRect(mRect, half / 3f, half / 3f, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0xFFFF3B30);
            // Inset by half a stroke so the arc lies exactly on the outer ring. The offset then
            // centres it when the view is not square.
            mRect.set(stroke / 2f, stroke / 2f, size - stroke / 2f, size - stroke / 2f);
            mRect.offset(cx - size / 2f, cy - size / 2f);
            // Starts at -90 degrees, the top, and sweeps clockwise: progress 0.25 draws a quarter
            // arc.
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mPaint);
        } else {
            // State 1 leaves a wider gap than idle. For size 140 and stroke 10, the radius is 70 -
            // 30 = 40 instead of 70 - 20 = 50.
            float radius = size / 2f - stroke * (mState == 1 ? 3f : 2f);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
    }
}
