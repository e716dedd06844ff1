/*
 * Shows a bitmap that the user pans by dragging and zooms by pinching, drawn through one matrix
 * that maps bitmap coordinates to view coordinates. setImageUri decodes in the background through
 * BitmapLoadTask and passes the result to setImageBitmap, which derives the zoom limits from the
 * view size and fits the matrix to the view. Touch events feed a GestureDetector and a
 * ScaleGestureDetector. Each pan or zoom edits the matrix, then checkBound supplies a translation
 * that pulls any bitmap edge that has moved inside the view back out to the view's edge. cropImage
 * snapshots the drawn view through ViewCropTask.
 */
package com.tormero.gallery.module.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lb.library.MatrixUtils;
import com.lb.library.ScaleUtils;

import java.util.concurrent.Executor;

public class MaxImageView extends View {
    /**
     * Every pan and zoom is post-concatenated onto this matrix, and onDraw draws the bitmap
     * through it.
     */
    private final Matrix mSrcMatrix = new Matrix();
    /**
     * Scratch output holding the bitmap bounds after mapping, rewritten on each checkBound call.
     */
    private final RectF mSrcRectf = new RectF();
    private final RectF mBitmapRectf = new RectF();
    private final RectF mViewRectf = new RectF();
    private int mViewWidth;
    private int mViewHeight;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    public MaxImageView(Context context) {
        super(context);
        init();
    }

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint mPaint;
    private float mMinScale;
    private float mMaxScale;
    private Bitmap mBitmap;
    /**
     * Running product of the clamped pinch factors, kept beside the matrix so the zoom limits can
     * be enforced without reading the scale back out of it.
     */
    private float mCurrentScale;

    // Returns the translation needed to keep the bitmap covering the view.
    private float[] checkBound() {
        float[] delta = new float[2];
        // Only one side per axis is corrected, and a gap on the left or top wins, e.g. a mapped
        // left edge at 30 gives delta[0] = -30; using -left works because the view rect starts at
        // 0.
        mSrcMatrix.mapRect(mSrcRectf, mBitmapRectf);
        if (mSrcRectf.left > mViewRectf.left) {
            delta[0] = -mSrcRectf.left;
        } else if (mSrcRectf.right < mViewRectf.right) {
            delta[0] = mViewRectf.right - mSrcRectf.right;
        }
        if (mSrcRectf.top > mViewRectf.top) {
            delta[1] = mViewRectf.top - mSrcRectf.top;
        } else if (mSrcRectf.bottom < mViewRectf.bottom) {
            delta[1] = mViewRectf.bottom - mSrcRectf.bottom;
        }
        return delta;
    }

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                move(-distanceX, -distanceY);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleImage(detector);
                return true;
            }
        });
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
    }

    private void move(float dx, float dy) {
        mSrcMatrix.postTranslate(dx, dy);
        final float[] delta = checkBound();
        if (delta[0] != 0 || delta[1] != 0) {
            mSrcMatrix.postTranslate(delta[0], delta[1]);
        }
        invalidate();
    }

    private void scaleImage(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        final float focusX = detector.getFocusX();
        final float focusY = detector.getFocusY();
        // Clamps the factor so mCurrentScale lands exactly on a limit, e.g. a current scale of 6,
        // a maximum of 6.4 and a factor of 1.2 would give 7.2, so the factor becomes 6.4 / 6 ≈
        // 1.067.
        if (mCurrentScale * scale > mMaxScale) {
            scale = mMaxScale / mCurrentScale;
        } else if (mCurrentScale * scale < mMinScale) {
            scale = mMinScale / mCurrentScale;
        }
        mCurrentScale *= scale;
        // Scaling about the pinch focus keeps the point under the fingers fixed; the bound
        // correction after it may shift the image again.
        mSrcMatrix.postScale(scale, scale, focusX, focusY);
        final float[] delta = checkBound();
        mSrcMatrix.postTranslate(delta[0], delta[1]);
        invalidate();
    }

    /**
     * The task is queued on the shared AsyncTask pool; the capture and the listener run on the
     * main thread.
     */
    public void cropImage(CropResultListener listener) {
        // The capture records what the view draws at its current size, so the result is whatever
        // part of the bitmap is visible after panning and zooming.
        ViewCropTask task = new ViewCropTask(this, listener);
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        task.executeOnExecutor(executor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mSrcMatrix, mPaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        // checkBound compares against this rect and setImageBitmap reads the stored size, so zoom
        // limits computed before the first size change use zero dimensions.
        mViewRectf.set(0, 0, w, h);
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors see every event, so pinches and drags come from the same stream;
        // returning true keeps the rest of the gesture arriving here.
        mScaleDetector.onTouchEvent(e);
        mGestureDetector.onTouchEvent(e);
        return true;
    }


    public void setImageBitmap(Bitmap newBitmap) {
        // A null bitmap keeps the current image and only triggers a redraw.
        if (newBitmap != null) {
            mBitmap = newBitmap;
            int width = newBitmap.getWidth();
            int height = newBitmap.getHeight();
            // The smallest zoom is the larger view-to-bitmap ratio, at which the bitmap just
            // covers the view, e.g. a 1000x500 bitmap in a 400x400 view gives max(0.4, 0.8) = 0.8,
            // with a maximum zoom of 6.4.
            final float scale = Math.max(mViewWidth * 1F / width, mViewHeight * 1F / height);
            mMinScale = scale;
            mMaxScale = scale * 8;
            mCurrentScale = scale;
            mBitmapRectf.set(0, 0, width, height);
            if (mSrcRectf.isEmpty()) {
                mSrcMatrix.mapRect(mSrcRectf, mBitmapRectf);
            }

            MatrixUtils.setMatrixToFit(mSrcMatrix, mBitmapRectf, mViewRectf, ScaleUtils.ScaleType.CENTER_CROP);
        }
        invalidate();
    }

    public void setImageUri(Context context, Uri newUri, int rotate, final LoadResultListener listener) {
        // The callback runs on the main thread; listener is called without a null check, so
        // callers must pass one, and rotate is added to the image's EXIF rotation.
        BitmapLoadTask task = new BitmapLoadTask(context, newUri, rotate, new BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    listener.onLoaded();
                } else {
                    listener.onLoadFailed();
                }
            }
        });
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        task.executeOnExecutor(executor);
    }

}
