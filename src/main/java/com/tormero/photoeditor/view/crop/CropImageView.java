/*
 * Keeps the crop window in bitmap pixels and maps it to the view only to draw and hit-test:
 * imageMatrix fits the bitmap inside the padded view, and inverseMatrix turns finger movement back
 * into bitmap pixels. A touch down decides whether the gesture moves the window, drags one or two
 * of its edges, or may become a tap on the size text. Move events change cropRect directly, and
 * the size listener is told when the finger lifts. Cropping and file writing run on the calling
 * thread; only the listener call is posted to the main thread.
 */
package com.tormero.photoeditor.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a bitmap fitted in the view with a crop window over it. The window is moved by dragging
 * inside it and resized by dragging its edges or corners, keeping the aspect ratio when it is
 * fixed. The window size in image pixels is shown in its middle; tapping it calls the center text
 * listener. Rotation and flips change the bitmap itself and reset the window to the whole image.
 * Crop results are delivered on the main thread.
 */
public class CropImageView extends View {

    /**
     * Smallest side of the window, in bitmap pixels, that edge drags and setCropFreeSize allow; it
     * is also what getMinCropResultWidth and getMinCropResultHeight return.
     */
    private static final int MIN_CROP_RESULT_SIZE = 40;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    /**
     * Rewritten only when updateMatrix manages to fit the bitmap; its early returns leave the
     * previous inverse in place.
     */
    private final Matrix inverseMatrix = new Matrix();
    /**
     * Bound to the main looper, so the crop listener runs on the main thread whichever thread
     * started the crop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Distance in view pixels within which a touch grabs an edge; a quarter of it is the movement
     * that stops a touch from counting as a tap on the size text.
     */
    private final float touchRadius;
    private final float padding;
    /**
     * The crop window in bitmap pixels.
     */
    private final RectF cropRect = new RectF();
    /**
     * The window in view coordinates, recomputed in onDraw and again on each touch down.
     */
    private final RectF viewCropRect = new RectF();
    /**
     * Hit area of the size text; onDraw sets it, so the text can only be tapped after at least one
     * draw.
     */
    private final RectF textRect = new RectF();
    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private float aspectRatioX = 1;
    private float aspectRatioY = 1;
    /**
     * Bitmask of the grabbed edges. It holds at most one horizontal and one vertical bit, so a
     * corner drag is, for example, LEFT | TOP = 3.
     */
    private int dragEdges;
    private boolean dragMove;
    /**
     * True from a down inside textRect until the finger strays more than a quarter of touchRadius
     * from downX/downY.
     */
    private boolean textDown;
    /**
     * The position of the last event that moved the window; each move applies only the step since
     * then.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private OnCropImageCompleteListener cropImageCompleteListener;
    private OnCropWindowSizeChangeListener cropWindowSizeChangeListener;
    private OnClickCenterTextListener clickCenterTextListener;

    /**
     * Distinct bits so that two edges can be combined for a corner drag.
     */
    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchRadius = DensityUtils.dp2px(context, 24f);
        padding = DensityUtils.dp2px(context, 16f);
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2f));
        gridPaint.setColor(0x88FFFFFF);
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.sp2px(context, 14f));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.cropImageCompleteListener = listener;
    }

    public void setOnCropWindowSizeChangeListener(OnCropWindowSizeChangeListener listener) {
        this.cropWindowSizeChangeListener = listener;
    }

    public void setOnClickCenterTextListener(OnClickCenterTextListener listener) {
        this.clickCenterTextListener = listener;
    }

    /**
     * A null bitmap leaves the window and the matrix as they were, because resetCropRect returns
     * early.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    /**
     * The window goes back to the whole image, or to the largest centred window of the fixed
     * ratio.
     */
    public void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (fixAspectRatio) {
            applyAspectRatio();
        }
        // Needed after rotations as well, since a 90 degree turn swaps the bitmap's width and
        // height.
        updateMatrix();
        onCropWindowChanged();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // Turning the fixed ratio off leaves the window where it is. Turning it on recentres the
        // window at the largest size of that ratio, so its position is lost.
        this.fixAspectRatio = fixAspectRatio;
        if (fixAspectRatio && bitmap != null) {
            applyAspectRatio();
            onCropWindowChanged();
        }
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    /**
     * Sets the ratio width:height and fixes the window to it.
     */
    public void setAspectRatio(float aspectRatioX, float aspectRatioY) {
        // Non-positive values are ignored, so the later aspectRatioX / aspectRatioY never divides
        // by zero.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            return;
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    public Pair<Float, Float> getAspectRatio() {
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    public int getMinCropResultWidth() {
        return MIN_CROP_RESULT_SIZE;
    }

    public int getMinCropResultHeight() {
        return MIN_CROP_RESULT_SIZE;
    }

    /**
     * Centres a window of width x height image pixels on the current window, kept inside the
     * image.
     */
    public void setCropFreeSize(int width, int height) {
        if (bitmap == null) {
            return;
        }
        // Each side is clamped between MIN_CROP_RESULT_SIZE and the bitmap size. On a 1000 px wide
        // bitmap, a width of 20 becomes 40 and a width of 5000 becomes 1000.
        float w = Math.max(MIN_CROP_RESULT_SIZE, Math.min(width, bitmap.getWidth()));
        float h = Math.max(MIN_CROP_RESULT_SIZE, Math.min(height, bitmap.getHeight()));
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        cropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        // Shifts the recentred window back onto the image without changing its size.
        keepInside();
        onCropWindowChanged();
    }

    public Rect getCropRect() {
        Rect rect = new Rect();
        cropRect.round(rect);
        return rect;
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // Bitmap.createBitmap moves the rotated result so that it starts at 0,0, and the window is
        // then reset to the new image.
        matrix.setRotate(degrees);
        transformBitmap(matrix);
    }

    public void flipImageHorizontally() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        transformBitmap(matrix);
    }

    public void flipImageVertically() {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        transformBitmap(matrix);
    }

    private void transformBitmap(Matrix matrix) {
        // The transformed copy replaces the bitmap; with the filter flag set, it is smoothed when
        // it is resampled.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetCropRect();
    }

    /**
     * Crops the window out of the bitmap; the result's bitmap holds it.
     */
    public void getCroppedImageAsync() {
        // The result's bitmap is null when no bitmap is set.
        final CropResult result = new CropResult(cropBitmap(), null, null);
        deliver(result);
    }

    /**
     * Crops the window and writes it as a JPEG to the file of uri; the result holds the uri and
     * the bitmap's size, or the error when writing failed.
     */
    public void saveCroppedImageAsync(Uri uri) {
        Bitmap cropped = cropBitmap();
        Exception error = null;
        OutputStream out = null;
        try {
            // The uri's path is opened as a local file path.
            out = new FileOutputStream(uri.getPath());
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            error = e;
        } finally {
            // The stream is closed in finally, whether or not compress succeeds.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        deliver(new CropResult(cropped, uri, error));
    }

    private Bitmap cropBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        // Clamps the rounded window to the bitmap; Math.max(1, ...) keeps createBitmap from being
        // asked for a zero width or height.
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
    }

    private void deliver(final CropResult result) {
        // The result is posted even when the caller is already on the main thread, so the listener
        // runs after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cropImageCompleteListener != null) {
                    cropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    /**
     * Largest centred window of the ratio. Bitmap 1000x800 at 16:9 gives w 1000, h 562.5 and a
     * window from (0, 118.75) to (1000, 681.25). At 1:2, h would be 2000 > 800, so h becomes 800,
     * w 400, and the window runs from (300, 0) to (700, 800).
     */
    private void applyAspectRatio() {
        float ratio = aspectRatioX / aspectRatioY;
        float w = bitmap.getWidth();
        float h = w / ratio;
        if (h > bitmap.getHeight()) {
            h = bitmap.getHeight();
            w = h * ratio;
        }
        cropRect.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2,
                (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
    }

    /**
     * Moves the window by its overshoot on each axis without resizing it; a left of -30 gives dx =
     * 30.
     */
    private void keepInside() {
        float dx = 0;
        float dy = 0;
        if (cropRect.left < 0) {
            dx = -cropRect.left;
        } else if (cropRect.right > bitmap.getWidth()) {
            dx = bitmap.getWidth() - cropRect.right;
        }
        if (cropRect.top < 0) {
            dy = -cropRect.top;
        } else if (cropRect.bottom > bitmap.getHeight()) {
            dy = bitmap.getHeight() - cropRect.bottom;
        }
        cropRect.offset(dx, dy);
    }

    /**
     * Reports the rounded size in bitmap pixels. During a drag this runs only on ACTION_UP, not on
     * every move.
     */
    private void onCropWindowChanged() {
        invalidate();
        if (cropWindowSizeChangeListener != null) {
            cropWindowSizeChangeListener.onCropWindowSizeChanged(Math.round(cropRect.width()), Math.round(cropRect.height()));
        }
    }

    private void updateMatrix() {
        imageMatrix.reset();
        // Before layout the view size is 0, so this leaves the identity matrix; onSizeChanged
        // calls it again once the size is known.
        if (bitmap == null || getWidth() <= padding * 2 || getHeight() <= padding * 2) {
            return;
        }
        // Scales uniformly and centres. A 2000x1000 bitmap in a 1032x1032 view with 16 px padding
        // fits a 1000x1000 area at scale 0.5, so it is drawn 1000x500 with its top at y = 266.
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(padding, padding, getWidth() - padding, getHeight() - padding), Matrix.ScaleToFit.CENTER);
        imageMatrix.invert(inverseMatrix);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        imageMatrix.mapRect(viewCropRect, cropRect);
        RectF r = viewCropRect;
        // Top and bottom bands span the full width, and the side bands cover only the window's
        // height, so no area is dimmed twice.
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        // Grid lines at one and two thirds of the window.
        for (int i = 1; i < 3; i++) {
            float x = r.left + r.width() * i / 3;
            float y = r.top + r.height() * i / 3;
            canvas.drawLine(x, r.top, x, r.bottom, gridPaint);
            canvas.drawLine(r.left, y, r.right, y, gridPaint);
        }
        canvas.drawRect(r, borderPaint);
        String text = Math.round(cropRect.width()) + " x " + Math.round(cropRect.height());
        float textWidth = textPaint.measureText(text);
        float textHeight = textPaint.getTextSize();
        // The hit area reaches a full text size above the centre and half a text size below it.
        // The baseline sits a third of the text size below the centre, so the glyphs look roughly
        // centred.
        textRect.set(r.centerX() - textWidth / 2, r.centerY() - textHeight, r.centerX() + textWidth / 2, r.centerY() + textHeight / 2);
        canvas.drawText(text, r.centerX(), r.centerY() + textHeight / 3, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshed here because the window may have changed since the last draw.
                imageMatrix.mapRect(viewCropRect, cropRect);
                textDown = textRect.contains(x, y);
                dragEdges = 0;
                // An edge counts only if the touch is also within the window's span on the other
                // axis, widened by touchRadius. When both left and right are in reach, the else-if
                // picks left.
                boolean nearY = y > viewCropRect.top - touchRadius && y < viewCropRect.bottom + touchRadius;
                boolean nearX = x > viewCropRect.left - touchRadius && x < viewCropRect.right + touchRadius;
                if (nearY && Math.abs(x - viewCropRect.left) < touchRadius) {
                    dragEdges |= LEFT;
                } else if (nearY && Math.abs(x - viewCropRect.right) < touchRadius) {
                    dragEdges |= RIGHT;
                }
                if (nearX && Math.abs(y - viewCropRect.top) < touchRadius) {
                    dragEdges |= TOP;
                } else if (nearX && Math.abs(y - viewCropRect.bottom) < touchRadius) {
                    dragEdges |= BOTTOM;
                }
                // A touch away from every edge and outside the window moves nothing, but the
                // events are still consumed.
                dragMove = dragEdges == 0 && viewCropRect.contains(x, y);
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float[] delta = {x - lastX, y - lastY};
                // mapVectors ignores translation, so at scale 0.5 a 10 px finger move becomes 20
                // bitmap pixels.
                inverseMatrix.mapVectors(delta);
                if (Math.abs(x - downX) > touchRadius / 4 || Math.abs(y - downY) > touchRadius / 4) {
                    textDown = false;
                }
                if (dragMove) {
                    cropRect.offset(delta[0], delta[1]);
                    keepInside();
                    // lastX/lastY advance only while something is dragged.
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (dragEdges != 0) {
                    resizeWindow(delta[0], delta[1]);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap on the text takes the place of the size notification; textDown is already
                // false if the finger moved beyond the slop.
                if (textDown && clickCenterTextListener != null) {
                    clickCenterTextListener.onClickCenterText();
                } else if (dragMove || dragEdges != 0) {
                    onCropWindowChanged();
                }
                dragMove = false;
                dragEdges = 0;
                textDown = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragMove = false;
                dragEdges = 0;
                textDown = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void resizeWindow(float dx, float dy) {
        // Works on a copy so that a rejected aspect fit leaves cropRect unchanged.
        RectF r = new RectF(cropRect);
        if ((dragEdges & LEFT) != 0) {
            // The left edge stays between 0 and MIN_CROP_RESULT_SIZE short of the right edge; the
            // other edges are clamped the same way.
            r.left = Math.max(0, Math.min(r.left + dx, r.right - MIN_CROP_RESULT_SIZE));
        }
        if ((dragEdges & RIGHT) != 0) {
            r.right = Math.min(bitmap.getWidth(), Math.max(r.right + dx, r.left + MIN_CROP_RESULT_SIZE));
        }
        if ((dragEdges & TOP) != 0) {
            r.top = Math.max(0, Math.min(r.top + dy, r.bottom - MIN_CROP_RESULT_SIZE));
        }
        if ((dragEdges & BOTTOM) != 0) {
            r.bottom = Math.min(bitmap.getHeight(), Math.max(r.bottom + dy, r.top + MIN_CROP_RESULT_SIZE));
        }
        if (fixAspectRatio) {
            float ratio = aspectRatioX / aspectRatioY;
            // When a horizontal edge is dragged, the width sets the height; for top or bottom
            // alone, the height sets the width. With 16:9 and the right edge dragged to a width of
            // 320, h becomes 180 and the bottom moves while the top stays put.
            boolean horizontal = (dragEdges & (LEFT | RIGHT)) != 0;
            float w = horizontal ? r.width() : r.height() * ratio;
            float h = w / ratio;
            // A fit larger than the image rejects the whole step, and the window keeps its
            // previous bounds.
            if (h > bitmap.getHeight() || w > bitmap.getWidth()) {
                return;
            }
            // The dragged side moves and the opposite side stays anchored; on an axis that is not
            // being dragged, top or left stays fixed.
            if ((dragEdges & TOP) != 0) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
            if ((dragEdges & LEFT) != 0) {
                r.left = r.right - w;
            } else {
                r.right = r.left + w;
            }
            // A fit that leaves the image after anchoring is rejected as well.
            if (r.left < 0 || r.top < 0 || r.right > bitmap.getWidth() || r.bottom > bitmap.getHeight()) {
                return;
            }
        }
        cropRect.set(r);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnCropWindowSizeChangeListener {
        void onCropWindowSizeChanged(int width, int height);
    }

    public interface OnClickCenterTextListener {
        void onClickCenterText();
    }

    /**
     * The cropped bitmap, the file it was saved to (null when not saved) and the error of a
     * failed save.
     */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;

        CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        /**
         * Width and height of the cropped bitmap.
         */
        public int[] getBitmapSize() {
            // Reports 0 x 0 when the result has no bitmap.
            return bitmap == null ? new int[]{0, 0} : new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
    }
}
