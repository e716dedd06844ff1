/*
 * Shows one Bitmap on a GLSurfaceView through the inherited renderer, drawing only when a frame is
 * requested. setBitmap stores the image and requests a frame. On the GL thread, the a(GL10)
 * override reads that field, hands its pixels and size to the object from i(), and recomputes the
 * matrices; the surface-size override recomputes them too. The draw override clears to white,
 * draws one of two textures, and may draw again inside a smaller viewport. pause runs G() on the
 * GL thread, waiting at most 500 ms, before pausing the view.
 */
package com.tormero.face.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.faceunity.a.f.m;
import com.faceunity.a.g.d;
import com.faceunity.a.g.e;
import com.faceunity.a.g.f;
import com.faceunity.a.g.g;
import com.faceunity.a.i.b_2;
import com.lb.library.ActivityTracker;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** 使用 FURenderer 处理图像数据的Renderer */
public final class ImageRenderer extends com.faceunity.a.m.a_2 {

  /**
   * Written by callers and read on the GL thread in a(GL10); a null or recycled bitmap makes that
   * method return false.
   */
  private Bitmap bitmap;

  // 图像视图尺寸
  private int surfaceWidth;
  private int surfaceHeight;

  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * The render request is needed because the view renders only when dirty; without it a new bitmap
   * would not show until some other redraw.
   */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;

    GLSurfaceView H = H();
    if (H != null) {
      H.requestRender();
    }
  }

  @Override
  protected m F() {
    return i();
  }

  /**
   * Each setup step on glSurfaceView is guarded, so a null view still builds the renderer but
   * registers nothing and never draws.
   */
  public ImageRenderer(GLSurfaceView glSurfaceView, b_2 onFUDebugListener) {
    super(glSurfaceView, onFUDebugListener);

    // 使用外部纹理 + 外部图像
    m fuRenderKit = i();
    i().a(new m.c(
        f.FU_ADM_FLAG_COMMON_TEXTURE, 0));
    i().a(new m.a_2(e.FU_FORMAT_NV21_BUFFER, null, null, null, 14, null));
    m.b_2 inputBuilder = fuRenderKit.c();
    inputBuilder.a(d.EXTERNAL_INPUT_TYPE_IMAGE);
    inputBuilder.a(com.faceunity.a.g.a_2.CAMERA_BACK);
    inputBuilder.b(g.CCROT0);
    inputBuilder.c(g.CCROT0);
    a(d.EXTERNAL_INPUT_TYPE_IMAGE);

    if (glSurfaceView != null) {
      glSurfaceView.setEGLContextClientVersion(
          com.faceunity.a.o.f.a((Context) ActivityTracker.getInstance().getApplication())
      );
    }
    if (glSurfaceView != null) {
      glSurfaceView.setRenderer(this);
    }
    if (glSurfaceView != null) {
      glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
  }

  /**
   * Resumes the view only when z() holds, then calls a(false), the opposite of the a(true) that
   * pause makes first.
   */
  public void resume() {
    if (z()) {
      GLSurfaceView H = H();
      if (H != null) {
        H.onResume();
      }
    }
    a(false);
  }

  public void pause() {
    a(true);
    // The GL task counts this latch down; with no view nothing is queued, so the caller waits the
    // full 500 ms. An interrupt ends the wait early and the view is still paused.
    final CountDownLatch count = new CountDownLatch(1);
    GLSurfaceView H = H();
    if (H != null) {
      H.queueEvent(() -> {
        G();
        count.countDown();
      });
    }
    try {
      // 等待跑完 OpenGLES 指令
      //noinspection ResultOfMethodCallIgnored
      count.await(500, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
    }
    GLSurfaceView H2 = H();
    if (H2 != null) {
      H2.onPause();
    }
  }

  /** true draws the processed image, false the original one. */
  public void setEffectEnabled(boolean enabled) {
    b(enabled);
  }

  public void setCompareEnabled(boolean enabled) {
    setEffectEnabled(enabled);
  }

  public void release() {
    a((b_2) null);
    a((GLSurfaceView) null);
  }

  /**
   * Does nothing until the surface size and k()/l() are all nonzero. It is called from both the
   * surface-size and bitmap paths, so whichever comes last completes the setup; for example, a
   * 1080x1920 surface with no bitmap yet leaves the matrices untouched.
   */
  private void updateMatrices() {
    if (surfaceWidth != 0 && surfaceHeight != 0
        && k() != 0 && l() != 0) {
      // Change mvp matrix inside(fitXY)
      float[] mvpMatrix = com.faceunity.a.o.f.b(surfaceWidth, surfaceHeight, k(), l());
      a(mvpMatrix);

      // Change mvp matrix crop(centerCrop)
      mvpMatrix = com.faceunity.a.o.f.a(90.0f, 160.0f, l(), k());
      d(mvpMatrix);
      // flip the texture vertically
      float[] flippedTextureCoordinates = s();
      // The copy is passed on unchanged; the vertical flip itself comes from scaling w() by -1 on
      // Y below.
      flippedTextureCoordinates = Arrays.copyOf(flippedTextureCoordinates, flippedTextureCoordinates.length);
      c(flippedTextureCoordinates);
      Matrix.scaleM(w(), 0, 1.0f, -1.0f, 1.0f);
    }

  }

  @Override
  protected void a(GL10 gl, EGLConfig config) {

  }

  @Override
  protected void a(GL10 gl, int width, int height) {
    surfaceWidth = width;
    surfaceHeight = height;
    updateMatrices();
  }

  /**
   * While j() is positive only f() is checked and the bitmap is not read; otherwise each call
   * uploads the current bitmap and returns true.
   */
  @Override
  protected boolean a(GL10 gl) {
    if (j() > 0) {
      return f() != null;
    } else {
      Bitmap bitmap = this.bitmap;
      if (bitmap == null || bitmap.isRecycled()) {
        return false;
      } else {
        a(com.faceunity.a.o.f.a(bitmap));
        b(bitmap.getWidth());
        c(bitmap.getHeight());

        // 每次都重新设置输入数据尺寸
        m fuRenderKit = i();
        fuRenderKit.a(k());
        fuRenderKit.b(l());

        m.a_2 imageInput = fuRenderKit.b();

        // Either input may be null; a missing one is skipped rather than failing the frame.
        if (imageInput != null) {
          imageInput.a(
            com.faceunity.a.o.a_2.a_5.a(
                k(), l(),
                  bitmap, false));
        }

        m.c textureInput = fuRenderKit.a();
        if (textureInput != null) {
          textureInput.a(j());
        }

        com.faceunity.a.o.g.a(30);

        updateMatrices();
        return true;
      }
    }
  }

  @Override
  protected void b(GL10 gl) {
    GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

    // Output texture
    if (q() > 0 && y()) {
      com.faceunity.a.l.b_2 program = f();
      program.a(q(), t(), u());
    } else if (j() > 0) {
      com.faceunity.a.l.b_2 program = f();
      program.a(j(), v(), w());
    }

    // Render texture on screen
    if (A()) {
      GLES20.glViewport(D(), E(), B(), C());
      com.faceunity.a.l.b_2 program = f();
      program.a(j(), v(), x());
      // Restores the viewport to 0, 0, g(), h() so later drawing is not confined to the smaller
      // area.
      GLES20.glViewport(0, 0, g(), h());
    }
  }
}
