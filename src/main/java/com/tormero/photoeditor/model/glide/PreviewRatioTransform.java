/*
 * A Glide transformation that cuts a rounded-corner preview whose size is the source size times
 * ratio. Equality, hash code and disk cache key all depend on ratio and radius.
 */
package com.tormero.photoeditor.model.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

/**
 * PreviewByRatioTransform
 *
 */
public class PreviewRatioTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private float ratio;
    private int radius;

    public PreviewRatioTransform(float ratio, int radius) {
        this.ratio = ratio;
        this.radius = radius;
    }

    @Override
    protected android.graphics.Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
        // Sizes are truncated: a 400x300 source with ratio 0.5 gives 200x150. outWidth and
        // outHeight are not used, and a zero size makes createBitmap throw.
        int width = (int) (toTransform.getWidth() * ratio);
        int height = (int) (toTransform.getHeight() * ratio);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader has no scaling matrix and uses CLAMP, so the source is drawn at its own size
        // from the top-left corner. A ratio below 1 crops it, and a ratio above 1 repeats its edge
        // pixels.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rec = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rec, radius, radius, paint);
        canvas.setBitmap(null);
        return bitmap;
    }

    public String getCacheKey() {
        // Ratio and radius are joined as text: ratio 0.5 with radius 12 gives a key ending in
        // "0.512".
        return "com.tormero.photoeditor.utils.bitmap.PreviewByRatioTransform" + ratio + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PreviewRatioTransform
                && Float.compare(((PreviewRatioTransform) o).ratio, ratio) == 0
                && ((PreviewRatioTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }


}
