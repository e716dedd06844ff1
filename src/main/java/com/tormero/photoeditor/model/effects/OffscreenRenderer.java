/*
 * Creates its own EGL display, GLES 2.0 context and pbuffer surface of a fixed size, makes them
 * current on the constructing thread, then drives a GLSurfaceView.Renderer by hand to draw frames
 * into that surface and read them back as bitmaps. Calls must come in the order construct,
 * setRenderer, any number of captureFrame, then release, all on the same thread, because the
 * context is current only there.
 */
package com.tormero.photoeditor.model.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renders a GLSurfaceView.Renderer into an offscreen pbuffer of a fixed size and reads the frame
 * back as a bitmap.
 */
public class OffscreenRenderer {
    private GLSurfaceView.Renderer renderer;
    private final int width;
    private final int height;
    private final EGLDisplay eglDisplay;
    private final EGLContext eglContext;
    private final EGLSurface eglSurface;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;

        int[] version = new int[2];
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // Asks for 8 bits per RGBA channel with no depth or stencil buffer, renderable by GLES 2.0
        // and usable as a pbuffer; only the first matching config is taken.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], surfaceAttribs, 0);
        // Binding here is what lets the renderer's GL calls in setRenderer and captureFrame reach
        // this pbuffer.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // The GL10 argument is null, so the renderer must use only the static GLES20 calls and
        // never the object it is passed.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * Draws one frame (twice, so tasks queued by the first draw have run) and returns its pixels.
     */
    public Bitmap captureFrame() {
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        return readPixels();
    }

    public void release() {
        // Two more frames let any tasks the renderer queued run while the context still exists.
        if (renderer != null) {
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
        }
        // The context is unbound before its surface and context are destroyed, and the display is
        // terminated last.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
    }

    private Bitmap readPixels() {
        // Four bytes per pixel in RGBA order, which is also the in-memory byte order of ARGB_8888,
        // so the buffer copies straight into the bitmap; for 100 x 50 that is 20,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom; turn the frame upright.
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        // The flipped copy is normally a new bitmap, and the source is recycled only in that case,
        // so the bitmap returned is never one that has been recycled.
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }
}
