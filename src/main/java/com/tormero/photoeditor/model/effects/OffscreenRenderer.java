package com.tormero.photoeditor.model.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a GLSurfaceView.Renderer into an offscreen pbuffer of a fixed size and reads the frame
 * back as a bitmap.
 */
public class OffscreenRenderer {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private GLSurfaceView.Renderer renderer;
    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay eglDisplay;
    private final EGLContext eglContext;
    private final EGLSurface eglSurface;
    private final GL10 gl;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;

        int[] version = new int[2];
        int[] attribList = {
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, version);
        EGLConfig eglConfig = chooseConfig();
        int[] contextAttribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10) eglContext.getGL();
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /**
     * Draws one frame (twice, so tasks queued by the first draw have run) and returns its pixels.
     */
    public Bitmap captureFrame() {
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        return readPixels();
    }

    public void release() {
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }

    private EGLConfig chooseConfig() {
        int[] attribList = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] numConfig = new int[1];
        egl.eglChooseConfig(eglDisplay, attribList, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[Math.max(1, numConfig[0])];
        egl.eglChooseConfig(eglDisplay, attribList, configs, configs.length, numConfig);
        return configs[0];
    }

    private Bitmap readPixels() {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom; turn the frame upright.
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }
}
