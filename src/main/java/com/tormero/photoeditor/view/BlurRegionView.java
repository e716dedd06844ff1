/*
 * Draws the outline of a blur region over an image. In ROUND mode it is a solid circle inside a
 * dashed one. Otherwise it is a solid pair of full-width horizontal lines inside a dashed pair.
 * setParams sets the center and size and rebuilds both paths. show() and hide() fade both paints
 * together by animating the "alpha" property over 200 ms.
 */
package com.tormero.photoeditor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class BlurRegionView extends View {

    public static final int ROUND = 0;
    public static final int LINE = 1;
    /**
     * ROUND draws circles and any other value draws lines. A change here takes effect only at the
     * next setParams, which rebuilds the paths.
     */
    private int type = ROUND;
    private float centerX, centerY;
    private float ratio;
    private float radius;
    private Paint paint;
    private Path path;
    private Paint dashPathPaint;
    private Path dashPathPath;
    private ObjectAnimator animator;
    /**
     * Both paints start at alpha 0, so nothing shows until show() runs.
     */
    private int alpha = 0;

    public BlurRegionView(Context context) {
        this(context, null);
    }

    public BlurRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAlpha(alpha);

        dashPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setColor(Color.WHITE);
        dashPathPaint.setStrokeWidth(2);
        dashPathPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        dashPathPaint.setAlpha(alpha);
        path = new Path();
        dashPathPath = new Path();
    }

    /**
     * The target of the "alpha" property animated by show() and hide(). It applies one alpha to
     * both paints and redraws.
     */
    private void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        dashPathPaint.setAlpha(alpha);
        invalidate();
    }

    private void setPath() {
        this.path.reset();
        this.dashPathPath.reset();
        if (type == ROUND) {
            // The solid circle sits at two thirds of the dashed circle's radius. With radius 200
            // this gives circles of about 133.3 and 200.
            this.path.addCircle(centerX, centerY, radius * 2 / 3, Path.Direction.CW);
            this.dashPathPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        } else {
            // The solid pair sits at centerY ± 2/3 radius and the dashed pair at centerY ± radius,
            // each spanning the full view width.
            path.moveTo(0, centerY - 2 * radius / 3);
            path.lineTo(getWidth(), centerY - 2 * radius / 3);
            path.moveTo(0, centerY + 2 * radius / 3);
            path.lineTo(getWidth(), centerY + 2 * radius / 3);

            dashPathPath.moveTo(0, centerY - radius);
            dashPathPath.lineTo(getWidth(), centerY - radius);
            dashPathPath.moveTo(0, centerY + radius);
            dashPathPath.lineTo(getWidth(), centerY + radius);
        }
        invalidate();
    }

    public void hide() {
        // Always fades from 255 to 0, whatever the current alpha.
        this.animator = ObjectAnimator.ofInt(this, "alpha", 255, 0);
        this.animator.setDuration(200);
        this.animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(this.path, paint);
        canvas.drawPath(this.dashPathPath, dashPathPaint);
    }

    public void setParams(float centerX, float centerY, float ratio) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.ratio = ratio;

        // radius is half the view height scaled by ratio: a height of 1000 and ratio 0.4 give 200.
        // Before layout getHeight() is 0, so radius is 0.
        this.radius = getHeight() * this.ratio / 2;
        setPath();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void show() {
        this.animator = ObjectAnimator.ofInt(this, "alpha", 0, 255);
        this.animator.setDuration(200);
        this.animator.start();
    }

}
