/*
 * Draws a loading spinner: eight dots around the centre of the bounds, each fainter than the one
 * before, with the whole ring spinning while started. A repeating ValueAnimator feeds an angle
 * from 0 to 360 every second, and each frame stores it and invalidates. draw rotates the canvas by
 * that angle and paints nothing until start has run. stop cancels the animator, resets the angle
 * and redraws, which leaves the drawable blank.
 */
package com.tormero.photoeditor.ui.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.ActivityTracker;
import com.tormero.photoeditor.R;

public class CircleLoadingDrawable extends Drawable implements Animatable {
    /**
     * Resolved once per instance from the application held by ActivityTracker.
     */
    private final int color = ContextCompat.getColor(ActivityTracker.getInstance().getApplication(), R.color.loading_color);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;
    private Animator animator;
    /**
     * Gates draw. isRunning asks the animator, but drawing depends on this flag, which start sets
     * and stop clears.
     */
    private boolean running;

    public CircleLoadingDrawable() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        initAnimator();
    }

    private void initAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAngle((Integer) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        // A count of -1 repeats forever, and the ease-in-out interpolator makes each turn speed up
        // and then slow down instead of spinning evenly.
        valueAnimator.setRepeatCount(-1);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        animator = valueAnimator;
    }

    void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public int getAlpha() {
        return 255;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void start() {
        // Cancelling first makes a start during a running spin begin again from angle 0.
        animator.cancel();
        running = true;
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        running = false;
        setAngle(0);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!running) {
            return;
        }
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(angle, bounds.exactCenterX(), bounds.exactCenterY());
        // Dot radius is one eleventh of the width. A 110 px box gives 10 px dots whose centres sit
        // 10 px below the top, so each dot touches the top edge.
        float circleRadius = (float) bounds.width() / 11;
        float circleX = bounds.centerX();
        float circleY = (float) bounds.top + circleRadius;
        for (int i = 0; i < 8; i++) {
            canvas.save();
            canvas.rotate(45 * i, bounds.exactCenterX(), bounds.exactCenterY());
            // Alpha drops by 12 per dot: 255, 243 and so on, down to 171 for the eighth.
            paint.setColor(ColorUtils.setAlphaComponent(color, 255 - 12 * i));
            canvas.drawCircle(circleX, circleY, circleRadius, paint);
            canvas.restore();
        }
        canvas.restore();
    }
}
