package com.tormero.photoeditor.model.glide;

import android.graphics.Bitmap;

import com.tormero.photoeditor.utils.BlurUtils;

import java.security.MessageDigest;

/**
 * 按指定强度模糊图片，强度参与缓存key
 */
public class RotateTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    private int rotation;

    public RotateTransform( int rotation) {
        this.rotation = rotation;
    }

    @Override
    protected android.graphics.Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
        // A zero strength returns the input bitmap itself, without a copy.
        if (rotation == 0) {
            return toTransform;
        }
        return BlurUtils.rotate(toTransform, rotation);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The strength is part of the key, so 30 and 60 are cached separately.
        String data = getClass().getName() + rotation;
        messageDigest.update(data.getBytes(CHARSET));
    }
}
