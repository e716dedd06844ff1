/*
 * Decodes an image from a file or content Uri off the main thread, shrinks it to roughly screen
 * size, and turns it by the caller's angle plus the EXIF orientation. It then passes the bitmap,
 * or null on failure, to a listener on the main thread. doInBackground runs loadBitmap, which
 * reads the image bounds with decodeBounds, picks a power-of-two sample size, decodes with
 * decodeSampledBitmap and rotates the result. onPostExecute hands that result to deliverBitmap.
 * The Context is held weakly so a pending task does not keep it alive; if it has been collected,
 * the result is null.
 */
package com.tormero.gallery.module.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.lb.library.IoUtils;
import com.lb.library.ScreenUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final WeakReference<Context> contextRef;
    private final Uri uri;
    /**
     * Extra rotation in degrees, added to the EXIF angle before the bitmap is turned.
     */
    private final int rotation;
    private final BitmapLoadListener listener;

    public BitmapLoadTask(Context context, Uri uri, int rotation, BitmapLoadListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.rotation = rotation;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    /**
     * Doubles the sample size while half of each original side, divided by it, still exceeds the
     * requested side, so both decoded sides stay at or above the request. For example, 4000x6000
     * against 1080x1920 gives 2 (2000x3000). When at least one side is already within the request,
     * the result is 1.
     */
    private static int calculateInSampleSize(int originalWidth, int originalHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (originalHeight > reqHeight || originalWidth > reqWidth) {
            final int halfHeight = originalHeight / 2;
            final int halfWidth = originalWidth / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps only the three pure-rotation EXIF orientations to degrees; mirrored orientations, a
     * missing tag, a null stream or any exception give 0.
     */
    public static int getExifRotation(Context context, Uri uri) {
        ExifInterface exif = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                exif = new ExifInterface(inputStream);
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }
        return 0;
    }

    // Retries with a doubled sample size whenever decoding runs out of memory.
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, Options options) {
        // An Exception returns null at once; only OutOfMemoryError loops, reopening the Uri
        // because the previous stream was consumed, e.g. inSampleSize 2 becomes 4. The caller's
        // Options are changed in place.
        while (true) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                return BitmapFactory.decodeStream(inputStream, null, options);
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }
    }

    public static Options decodeBounds(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            final Options options = new Options();
            // This pass fills outWidth and outHeight without allocating pixels; clearing the flag
            // afterwards lets the same Options drive the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inJustDecodeBounds = false;
            return options;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Checks the context, the Uri and the scheme in turn, keeping the first failure in message,
     * which is logged before null is returned.
     */
    protected Bitmap loadBitmap(Void... params) {
        Context context = contextRef.get();
        String message = null;
        if (context == null) {
            message = "Error, context is null";
        } else if (uri == null) {
            message = "Error, Uri is null";
        } else {
            final String scheme = uri.getScheme();
            // Any other scheme, including a null one, is rejected here.
            if (!ContentResolver.SCHEME_FILE.equals(scheme) && !ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                message = "Error, Invalid Uri scheme " + scheme;
            } else {
                Options options = decodeBounds(context, this.uri);
                if (options != null) {
                    // The screen size is the decode target passed to calculateInSampleSize.
                    final int reqWidth = ScreenUtils.getScreenWidth(context, true);
                    final int reqHeight = ScreenUtils.getScreenHeight(context, true);
                    options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
                    Bitmap bitmap = decodeSampledBitmap(context, this.uri, options);
                    // A failed decode is logged here but does not stop the method; the rotation
                    // block is skipped and null is returned below.
                    if (bitmap == null) {
                        message = "Error, Bitmap could not be decoded from the Uri: [" + this.uri + "]";
                        Log.e("BitmapLoadTask", message);
                    }
                    // Opens the Uri a third time, this time only to read the EXIF tags.
                    final int exifRotation = getExifRotation(context, this.uri);
                    int totalRotation = rotation;
                    if ((totalRotation != 0 || exifRotation != 0) && bitmap != null) {
                        totalRotation += exifRotation;
                        // One subtraction wraps the sum, e.g. a caller rotation of 270 plus EXIF
                        // 180 gives 450, which becomes 90.
                        totalRotation = totalRotation >= 360 ? totalRotation - 360 : totalRotation;
                        Matrix matrix = new Matrix();
                        // Rotates about the bitmap centre; createBitmap sizes its output to the
                        // rotated bounds, so 90 and 270 swap width and height.
                        matrix.setRotate(totalRotation, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
                        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // createBitmap can return the source itself when the matrix changes
                        // nothing (e.g. 270 + 90 wraps to 0), so the source is recycled only when
                        // a new bitmap came back.
                        if (result != bitmap) {
                            bitmap.recycle();
                            bitmap = result;
                        }
                    }
                    return bitmap;
                }
                message = "Error, Bitmap Options could not be decoded from the Uri: [" + this.uri + "]";
            }
        }
        Log.e("BitmapLoadTask", message);
        return null;
    }

    /**
     * Runs on the main thread and calls the listener for null results too; the super call is
     * AsyncTask's empty default.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (listener != null) {
            listener.onBitmapLoaded(bitmap);
        }
        super.onPostExecute(bitmap);
    }
}
