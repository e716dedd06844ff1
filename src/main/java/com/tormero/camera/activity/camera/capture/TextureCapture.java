/*
 * Reads a GL texture back into a bitmap and hands it to a listener. captureFrame needs a current
 * GL context. It draws the request's texture into an offscreen framebuffer of the requested size
 * and reads the pixels. It then restores the viewport and bindings and deletes its own texture and
 * framebuffer. toBitmap runs on the background executor, flips and optionally mirrors or blurs the
 * image, then calls the listener there or on the main thread. CaptureRequest is a chained builder
 * that carries the inputs.
 */
package com.tormero.camera.activity.camera.capture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lb.library.ActivityTracker;
import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;
import com.tormero.face.camera.PhotoCaptureListener;
import com.tormero.face.util.BitmapBlur;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TextureCapture {

  /**
   * Each call allocates width*height*4 bytes of direct memory, which is 8,294,400 bytes for
   * 1080x1920.
   */
  public static void captureFrame(CaptureRequest controller) {
    int[] textures = new int[1];
    GLES20.glGenTextures(1, textures, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glTexImage2D(
        GLES20.GL_TEXTURE_2D,
        0,
        GLES20.GL_RGBA,
        controller.width,
        controller.height,
        0,
        GLES20.GL_RGBA,
        GLES20.GL_UNSIGNED_BYTE,
        null);
    int[] fboIds = new int[1];
    GLES20.glGenFramebuffers(1, fboIds, 0);
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);
    GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
        GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
        textures[0],
        0);
    int[] originalVP = new int[4];
    // The caller's viewport is saved so its own drawing is unaffected after this offscreen pass.
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, originalVP, 0);
    GLES20.glViewport(0, 0, controller.width, controller.height);
    // Cleared to transparent black so any pixel the draw does not cover reads back as zero.
    GLES20.glClearColor(0, 0, 0, 0);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    if (controller.isFrontCamera) {
      new com.faceunity.a.l.d().a(controller.textureId, controller.vertexCoords, controller.textureCoords);
    } else {
      new com.faceunity.a.l.c().a(controller.textureId, controller.vertexCoords, controller.textureCoords);
    }
    ByteBuffer buf = ByteBuffer.allocateDirect(controller.width * controller.height * 4);
    buf.order(ByteOrder.LITTLE_ENDIAN);
    // Blocks until all issued GL commands complete before the pixels are read.
    GLES20.glFinish();
    GLES20.glReadPixels(
        0,
        0,
        controller.width,
        controller.height,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
        buf);
    com.faceunity.a.o.f.a("glReadPixels");
    ((Buffer) buf).rewind();
    GLES20.glViewport(originalVP[0], originalVP[1], originalVP[2], originalVP[3]);
      // Rebinding 0 returns rendering to the default framebuffer before the temporary objects are
      // deleted.
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    GLES20.glDeleteTextures(1, textures, 0);
    GLES20.glDeleteFramebuffers(1, fboIds, 0);
    // captureFrame returns before the bitmap exists; conversion and the callback happen on the
    // executor.
    BackgroundExecutor.getExecutor().execute(() -> toBitmap(controller, buf));
  }

  private static void toBitmap(CaptureRequest controller, ByteBuffer buf) {
    Bitmap bitmap = Bitmap.createBitmap(controller.width, controller.height, Bitmap.Config.ARGB_8888);
    bitmap.copyPixelsFromBuffer(buf);
    Bitmap resBitmap = null;
    // Pixels read back from GL are bottom-up, so every path flips vertically
    if (controller.blur) {
      Matrix verticalFlip = new Matrix();
      verticalFlip.preScale(1, -1);
        // The blurred output is also shrunk to one eighth per side, so 1080x1920 becomes 135x240
        // before BitmapBlur is applied with 25.
        verticalFlip.postScale(0.125f, 0.125f);
      Bitmap afterMirror = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), verticalFlip, false);
      bitmap.recycle();
      resBitmap = BitmapBlur.blurBitmap(ActivityTracker.getInstance().getApplication(), afterMirror, 25);
    } else {
      Matrix verticalFlip = new Matrix();
      verticalFlip.preScale(1, -1);
      if (controller.flipHorizontal) {
        // Scaling x by -1 after the vertical flip mirrors left to right, so the result is the raw
        // readback rotated 180 degrees.
        verticalFlip.postScale(-1, 1);
      }
      resBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), verticalFlip, false);
      bitmap.recycle();
    }
    // With directCallback the listener runs on this background thread; otherwise the bitmap is
    // posted to the main thread.
    if (controller.directCallback) {
      controller.callback.onBitmapTaken(resBitmap);
      return;
    }
    final Bitmap finalResBitmap = resBitmap;
    MainThreadRunner.getInstance().post(new Runnable() {
      @Override
      public void run() {
        controller.callback.onBitmapTaken(finalResBitmap);
      }
    });
  }

  /**
   * Setters return this for chaining, and captureFrame and toBitmap read the fields directly.
   * width and height must be positive because they size the texture, the buffer and the bitmap.
   */
  public static class CaptureRequest {
    private int textureId;
    private float[] vertexCoords;
    private float[] textureCoords;
    private int width;
    private int height;
    private boolean flipHorizontal;
    /**
     * Must be set before capture, since toBitmap calls it without a null check.
     */
    private PhotoCaptureListener callback;
    private boolean directCallback;
    private boolean isFrontCamera;
    private boolean blur;

    public CaptureRequest setTextureId(int textureId) {
      this.textureId = textureId;
      return this;
    }

    public CaptureRequest setCallback(PhotoCaptureListener callback) {
      this.callback = callback;
      return this;
    }

    public CaptureRequest setBlur(boolean blur) {
      this.blur = blur;
      return this;
    }

    public CaptureRequest setVertexCoords(float[] vertexCoords) {
      this.vertexCoords = vertexCoords;
      return this;
    }

    public CaptureRequest setWidth(int width) {
      this.width = width;
      return this;
    }

    public CaptureRequest setFlipHorizontal(boolean flipHorizontal) {
      this.flipHorizontal = flipHorizontal;
      return this;
    }

    public CaptureRequest setTextureCoords(float[] textureCoords) {
      this.textureCoords = textureCoords;
      return this;
    }

    public CaptureRequest setHeight(int height) {
      this.height = height;
      return this;
    }

    public CaptureRequest setDirectCallback(boolean directCallback) {
      this.directCallback = directCallback;
      return this;
    }
  }
}
