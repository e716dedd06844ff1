/*
 * Reuses AppCompatSeekBar's horizontal drawing by swapping width and height when measuring and on
 * size changes, then rotating the canvas by -90 degrees, so the minimum sits at the bottom.
 * Touches are handled here instead of by the superclass. The touch's y becomes the progress, and
 * the stored listener gets the start and stop tracking calls directly. updateTheme either tints
 * the thumb and progress with the accent colour or clears the tint.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar drawn bottom to top. With the theme colour on, the thumb and progress take the accent
 * colour.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    private static final int THEME_COLOR = 0xFFFF75A0;
    private boolean mThemeColor;
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with swapped specs and then swapped back, so the bar's length runs along the
        // view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sees the rotated size and lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height maps the horizontal drawing's x = 0
        // to the view's bottom edge.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, leaving the touch to the parent views.
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The listener hears where a drag starts and ends, as with a horizontal SeekBar.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // Pressed from down through move, cleared on up.
                setPressed(event.getActionMasked() != MotionEvent.ACTION_UP);
                // The rotated bar's left and right padding lie along the view's height, so they
                // are taken off the usable length.
                int height = getHeight() - getPaddingLeft() - getPaddingRight();
                if (height > 0) {
                    // Bottom-up fraction of the track. With height 500 and paddings of 20, the
                    // length is 460; a touch at y = 250 gives (500 - 20 - 250) / 460 = 0.5, which
                    // is progress 50 when max is 100.
                    float fraction = (getHeight() - getPaddingLeft() - event.getY()) / height;
                    setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
                    // Re-running onSizeChanged with the current size lays the thumb out again for
                    // the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        // Kept because onTouchEvent replaces the superclass touch handling and must make the
        // tracking calls itself.
        mListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Repositions the thumb for progress set in code, not only for drags.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public boolean isThemeColor() {
        return mThemeColor;
    }

    public void updateTheme(boolean themeColor) {
        mThemeColor = themeColor;
        // A null tint list removes the accent, leaving the drawables' own colours.
        ColorStateList tint = themeColor ? ColorStateList.valueOf(THEME_COLOR) : null;
        setThumbTintList(tint);
        setProgressTintList(tint);
    }
}
