package com.faceunity.a.j.b.a;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Stand-in for the FaceUnity SDK's video encoder (shrunk name com.faceunity.a.j.b.a.e): an H.264
 * MediaCodec fed through its input surface, on which each frame texture is drawn in a context
 * shared with the renderer's.
 */
public class e extends c {
    private final int width;
    private final int height;
    private Surface surface;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private com.faceunity.a.l.c program;

    public e(d recorder, c.a_2 listener, int width, int height) {
        super(recorder, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void a() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        i = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        i.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = i.createInputSurface();
    }

    @Override
    protected void e() {
        if (i != null)
            i.signalEndOfInputStream();
        f_3 = true;
    }

    /** Sets up the encoder surface in a context shared with the given one. */
    public void a(EGLContext shared) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1))
            return;
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0)
            return;
        context = EGL14.eglCreateContext(display, configs[0], shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    /** Draws one frame texture into the encoder. */
    public void a(int texture, float[] texMatrix, float[] mvpMatrix) {
        if (f_3 || eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE)
            return;
        EGLDisplay oldDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext oldContext = EGL14.eglGetCurrentContext();
        EGLSurface oldDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface oldRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        if (program == null)
            program = new com.faceunity.a.l.c();
        program.a(texture, texMatrix, mvpMatrix);
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, f() * 1000L);
        EGL14.eglSwapBuffers(display, eglSurface);
        EGL14.eglMakeCurrent(oldDisplay, oldDraw, oldRead, oldContext);
    }
}
