/*
 * A Glide bitmap transformation that rotates the decoded bitmap by a fixed number of degrees.
 * ImageLoader builds it from an entity's orientation.
 */
package com.tormero.gallery.module.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {
  private float degrees = 0;
  RotateTransformation(float degrees) {
    this.degrees = degrees;
  }

  @Override
  protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
    Matrix matrix = new Matrix();
    // The rotation is applied over the full source bitmap with filtering. For example, 90 degrees
    // turns a 400x300 bitmap into a 300x400 one. outWidth and outHeight are ignored.
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public String getId() {
    // The degrees value is a float, so 90 gives "rotate90.0".
    return "rotate" + degrees;
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Putting the angle into the disk cache key keeps each rotation cached apart from the others.
    messageDigest.update(getId().getBytes());
  }
}
