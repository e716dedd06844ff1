package com.faceunity.a.o;

import android.graphics.Bitmap;

/** Stand-in for the FaceUnity SDK's bitmap helpers (shrunk name com.faceunity.a.o.a). */
public final class a_2 {
    private a_2() {
    }

    public static final class a_5 {
        /** Converts a bitmap, scaled to width x height, to an NV21 buffer. */
        public static byte[] a(int width, int height, Bitmap bitmap, boolean recycle) {
            Bitmap scaled = bitmap.getWidth() == width && bitmap.getHeight() == height ? bitmap
                    : Bitmap.createScaledBitmap(bitmap, width, height, true);
            int[] argb = new int[width * height];
            scaled.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] nv21 = new byte[width * height * 3 / 2];
            int uv = width * height;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int c = argb[y * width + x];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((y & 1) == 0 && (x & 1) == 0 && uv + 1 < nv21.length) {
                        nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
            if (scaled != bitmap)
                scaled.recycle();
            if (recycle)
                bitmap.recycle();
            return nv21;
        }

        private static int clamp(int v) {
            return v < 0 ? 0 : Math.min(255, v);
        }
    }
}
