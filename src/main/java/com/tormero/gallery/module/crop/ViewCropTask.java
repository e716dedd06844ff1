/*
 * Snapshots a View into a bitmap and reports success or failure to a CropResultListener.
 * doInBackground does no work, so onPostExecute captures the view on the main thread through
 * captureInBackground and passes the bitmap, or null, to deliverResult.
 */
package com.tormero.gallery.module.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewCropTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Held weakly so a queued task does not keep the view alive; a collected view counts as a
     * failure.
     */
    private final WeakReference<View> viewRef;
    private final CropResultListener callback;

    public ViewCropTask(View apply, CropResultListener callback) {
        this.viewRef = new WeakReference<>(apply);
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The view may only be drawn on the UI thread, so the capture happens in onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(captureInBackground());
    }

    private Bitmap captureView() {
        final View view = viewRef.get();
        final int width = view.getWidth();
        final int heigth = view.getHeight();
        // RGB_565 drops alpha and uses two bytes per pixel; a zero width or height makes
        // createBitmap throw, which the caller turns into a failure.
        final Bitmap bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected Bitmap captureInBackground(Void... params) {
        final View view = viewRef.get();
        if (view == null) {
            Log.e("BitmapCropTask", "Error,  View is null");
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = captureView();
        } catch (Exception e) {
            Log.e("BitmapCropTask", "Error,  Bitmap crop failed:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Receives null on any failure; with a null callback the result is dropped.
     */
    protected void deliverResult(Bitmap bitmap) {
        if (callback != null) {
            if (bitmap != null) {
                callback.onCropSuccess(bitmap);
            } else {
                callback.onCropFailure();
            }
        }
    }
}
