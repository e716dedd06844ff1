/*
 * A Glide transformation that center-crops to the requested size and then draws the result inside
 * a rounded rectangle. The crop comes from the CenterCrop superclass, and the rounding is drawn
 * onto a bitmap taken from Glide's pool. Only the radius decides equality, hash code and disk
 * cache key.
 */
package com.tormero.photoeditor.model.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

/**
 * RoundTransformation
 *
 */
public class RoundTransform extends CenterCrop {

    private int radius;

    public RoundTransform(int radius) {
        this.radius = radius;
    }

    /**
     * Paints the source through a clamped shader onto a pooled bitmap of the same size. Only the
     * area inside the rounded rectangle is drawn, and the corners keep the pool bitmap's pixels.
     */
    private android.graphics.Bitmap roundCorners(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, android.graphics.Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }
        Bitmap bitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        android.graphics.RectF rec = new android.graphics.RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        canvas.drawRoundRect(rec, radius, radius, paint);

        return bitmap;
    }

    @Override
    protected android.graphics.Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first, so rounding happens at the output size. Example: a 1000x500 source
        // with a 200x200 target is cropped to 200x200, then rounded.
        Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, bitmap);
    }

    // 缓存标识
    public String getCacheKey() {
        return "com.tormero.photoeditor.utils.bitmap.RoundTransform" + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Replaces CenterCrop's equality, so two instances match only when their radius matches.
        return o instanceof RoundTransform && ((RoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }


}
