/*
 * A single ValueAnimator runs from 0 to 360 and repeats endlessly. Each frame stores the angle and
 * invalidates the view, and onDraw turns the canvas by that angle before drawing the drawable
 * inside the padding. Attaching starts the animator and detaching cancels it. The duration,
 * interpolator and repeat mode setters change that same animator.
 */
package com.lb.library.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * 不停旋转的进度圈：画 progressDrawable，并在附着到窗口期间让它绕中心转动。
 */
public class CommenProgressView extends View {

    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private Drawable mProgressDrawable;
    private float mDegrees;

    public CommenProgressView(Context context) {
        super(context);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is a boxed Float because of ofFloat; for example, 90 turns the
                // drawable a quarter turn on the next draw.
                mDegrees = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setAnimationDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    /**
     * With ValueAnimator.REVERSE, every second cycle runs from 360 back to 0, so the spin changes
     * direction each turn.
     */
    public void setAnimationRepeatMode(int repeatMode) {
        mAnimator.setRepeatMode(repeatMode);
    }

    public void setProgressDrawable(Drawable drawable) {
        mProgressDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the infinite updates, which would otherwise keep invalidating a view
        // that is no longer shown.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mProgressDrawable == null) {
            return;
        }
        // Bounds are reset on each draw so that they follow size and padding changes. For example,
        // a 100x100 view with 10 padding gives bounds from 10,10 to 90,90.
        mProgressDrawable.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // save and restore keep the rotation to this drawable alone.
        canvas.save();
        canvas.rotate(mDegrees, getWidth() / 2f, getHeight() / 2f);
        mProgressDrawable.draw(canvas);
        canvas.restore();
    }
}
