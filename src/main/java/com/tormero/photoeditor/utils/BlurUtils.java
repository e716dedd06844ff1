package com.tormero.photoeditor.utils;

import android.graphics.Bitmap;

/**
 * Blur of bitmaps, for the mosaic brush and the blurred backgrounds.
 */
public class BlurUtils {

    private BlurUtils() {
    }

    /**
     * Blurs a copy of the bitmap: it is scaled down by scale, box-blurred with the radius and
     * scaled back up.
     */
    public static Bitmap blur(Bitmap source, int radius, int scale) {
        int w = Math.max(1, source.getWidth() / Math.max(1, scale));
        int h = Math.max(1, source.getHeight() / Math.max(1, scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        if (small == source) {
            small = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, radius);
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        small.recycle();
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    private static void boxBlur(int[] pixels, int w, int h, int r, boolean horizontal) {
        int[] out = new int[pixels.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = pixels[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                out[horizontal ? line * w + i : i * w + line] =
                        ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
        System.arraycopy(out, 0, pixels, 0, pixels.length);
    }

    /**
     * The background blur of the editors (RotateTransform): the strength, a blur seek bar's
     * progress, is the radius in source pixels. Zero leaves the bitmap as it is.
     */
    public static Bitmap rotate(Bitmap source, int strength) {
        if (strength <= 0) {
            return source;
        }
        return blur(source, strength / 4, 4);
    }
}
