package com.tormero.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers of the editors: file checks, thumbnails, frame composition and the cache files
 * of the drawing histories.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /** Whether the path is a readable picture file. */
    public static boolean isImageValid(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    public static boolean isValidImage(Context context, String path) {
        return isImageValid(context, path);
    }

    public static boolean checkFile(Context context, String path) {
        return isImageValid(context, path);
    }

    /** A copy of the bitmap scaled to fit width x height. */
    public static Bitmap createThumbnail(Bitmap source, int width, int height) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * Draws the photo into the frame: the photo is stretched over the frame size, cut by the mask
     * (where the mask is opaque the photo stays) and the frame is drawn on top.
     */
    public static Bitmap applyFrame(Bitmap back, Bitmap frame, Bitmap mask) {
        if (frame == null) {
            return back;
        }
        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, frame.getWidth(), frame.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (back != null) {
            canvas.drawBitmap(back, null, bounds, paint);
        }
        if (mask != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, bounds, paint);
            paint.setXfermode(null);
        }
        canvas.drawBitmap(frame, null, bounds, paint);
        return result;
    }

    /** Replaces the content of target with the picture stored at path. */
    public static void loadBitmap(Bitmap target, String path) {
        Bitmap stored = BitmapFactory.decodeFile(path);
        if (stored == null) {
            return;
        }
        Canvas canvas = new Canvas(target);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(stored, null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
        stored.recycle();
    }

    public static void loadInto(Bitmap target, String path) {
        loadBitmap(target, path);
    }

    /** Stores the bitmap as PNG (keeping transparency). */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.PNG, false);
    }

    /** Writes the bitmap in the given format; recycles it afterwards when asked. */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
