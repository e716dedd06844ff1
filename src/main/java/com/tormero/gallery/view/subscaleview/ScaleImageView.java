/*
 * Shows a path or bitmap source fitted to the view, decoding files at reduced size and rotating by
 * a given angle. Two fingers zoom the whole view between 1x and 5x. setImage resets the zoom, and
 * isReady tells whether the last setImage produced a bitmap.
 */
package com.tormero.gallery.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Preview image that can be pinch-zoomed. A path source is decoded down to about the screen size
 * and turned by its orientation.
 */
public class ScaleImageView extends AppCompatImageView {

    /**
     * Gets events only while two or more pointers are down.
     */
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomEnabled = true;
    private boolean ready;
    private float scale = 1f;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by each gesture step and keeps it within 1 to 5; at
                // scale 4, a step of 1.5 gives 6, which is held to 5.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
                // Scales the view itself, not the image matrix.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImage(ImageSources source) {
        setImage(source, 0);
    }

    public void setImage(ImageSources source, int orientation) {
        Bitmap bitmap = source.getBitmap();
        if (bitmap == null && source.getPath() != null) {
            bitmap = decode(source.getPath());
        }
        // Angles that are multiples of 360 skip rotation; 90 or 270 swap width and height.
        if (bitmap != null && orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        setImageBitmap(bitmap);
        ready = bitmap != null;
        resetScaleAndCenter();
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Doubles the sample while a further halving would leave a side at or above the longer
        // screen side. On a 2340-pixel screen, an 8000x6000 file gets sample 2 and decodes near
        // 4000x3000.
        while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public boolean isReady() {
        return ready;
    }

    public void resetScaleAndCenter() {
        scale = 1f;
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && event.getPointerCount() > 1) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        // Reports the event as handled whenever zoom is on, so the view keeps receiving the
        // gesture when a second finger comes down.
        return super.onTouchEvent(event) || zoomEnabled;
    }
}
