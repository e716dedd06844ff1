/*
 * Combines three matrices. fitMatrix scales the drawable to fit the view, centred; zoomMatrix
 * holds the user's pinch and pan in view coordinates; drawMatrix is the fit followed by the zoom.
 * Gesture callbacks change only zoomMatrix and then call applyMatrix. applyMatrix rebuilds the
 * fit, clamps the result so the image cannot drift off screen, and writes that correction back
 * into zoomMatrix. A new drawable resets the zoom.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view fitted to its bounds that zooms with a pinch (up to the max zoom ratio of the
 * fitted size) and pans while zoomed. A single tap is a click.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom is relative to the fitted size, so 3 means three times the fitted image.
     */
    private float maxZoomRatio = 3f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = getZoom();
                float factor = detector.getScaleFactor();
                // The requested product is clamped to 1..maxZoomRatio and the factor is recomputed
                // from it: at zoom 2.5 a factor of 1.5 would give 3.75, so 3 is used and the
                // factor becomes 1.2.
                float target = Math.max(1f, Math.min(maxZoomRatio, current * factor));
                factor = target / current;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size there is nothing to pan, so drags are ignored.
                if (getZoom() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setMaxZoomRatio(float maxZoomRatio) {
        // The current zoom is not re-clamped; the new limit applies from the next pinch.
        this.maxZoomRatio = maxZoomRatio;
    }

    public void resetZoom() {
        zoomMatrix.reset();
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only uniform postScale and postTranslate change zoomMatrix, so its x scale equals the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private void updateFitMatrix() {
        Drawable drawable = getDrawable();
        fitMatrix.reset();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    /**
     * Keeps the zoomed image covering the view on each axis where it is larger than the view and
     * centred where it is smaller.
     */
    private void applyMatrix() {
        // The fit is rebuilt each time because the view size or the drawable may have changed
        // since the last call.
        updateFitMatrix();
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Example: in a 1000 px wide view, an image mapped 800 wide with left 50 gets dx = 100
            // - 50 = 50, centring it; one mapped 2000 wide with left 30 gets dx = -30, so its left
            // edge meets the view's.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // Writing the correction into zoomMatrix keeps the stored pan clamped for the next
            // gesture.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from the super constructor, before the matrices exist.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the whole gesture stream coming to this view, and both detectors
        // see every event.
        return true;
    }
}
