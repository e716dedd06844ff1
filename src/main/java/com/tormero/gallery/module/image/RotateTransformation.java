package com.tormero.gallery.module.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.c.a.f;

import java.security.MessageDigest;

/**
 * Rotates the decoded bitmap by a fixed angle; the angle is part of the cache key.
 */
public class RotateTransformation extends f {
  private float degrees = 0;
  RotateTransformation(float degrees) {
    this.degrees = degrees;
  }

  @Override
  protected Bitmap a(com.bumptech.glide.load.a.a.e pool, Bitmap bitmap, int outWidth, int outHeight) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  public String getId() {
    return "rotate" + degrees;
  }

  @Override
  public void a(MessageDigest messageDigest) {
    messageDigest.update(getId().getBytes());
  }
}
