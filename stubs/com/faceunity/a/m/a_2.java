package com.faceunity.a.m;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.faceunity.a.f.n;
import com.faceunity.a.i.b_2;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the FaceUnity SDK's base GL renderer (shrunk name com.faceunity.a.m.a). It keeps
 * the input, the matrices and the view, and on each frame asks the subclass for the input, hands
 * it to the render kit (which passes the frame through unchanged) and lets the subclass draw.
 */
public abstract class a_2 implements GLSurfaceView.Renderer {
    private GLSurfaceView view;
    private b_2 listener;
    private final m input = new m(0, 0);
    private n output;
    private com.faceunity.a.l.b_2 program;

    private com.faceunity.a.g.d inputType = com.faceunity.a.g.d.EXTERNAL_INPUT_TYPE_CAMERA;
    private com.faceunity.a.g.f textureType = com.faceunity.a.g.f.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE;
    private com.faceunity.a.g.e bufferFormat = com.faceunity.a.g.e.FU_FORMAT_NV21_BUFFER;

    private final float[] frontTexMatrix = {0, -1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1};
    private final float[] backTexMatrix = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1};
    private final float[] flipTexMatrix = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    private float[] mvpMatrix = com.faceunity.a.o.f.a.clone();
    private float[] texMatrix = com.faceunity.a.o.f.a.clone();
    private float[] imageMvpMatrix = com.faceunity.a.o.f.a.clone();
    private float[] smallMvpMatrix = com.faceunity.a.o.f.a.clone();

    private int surfaceWidth;
    private int surfaceHeight;
    private int inputWidth;
    private int inputHeight;
    private int inputTexture;
    private int outputTexture;
    private int deviceOrientation = 90;
    private boolean paused;
    private boolean effectEnabled = true;
    private boolean smallViewEnabled;

    public a_2(GLSurfaceView view, b_2 listener) {
        this.view = view;
        this.listener = listener;
    }

    // ---- set-up ----
    public void a(com.faceunity.a.g.d inputType) {
        this.inputType = inputType;
    }

    public void a(com.faceunity.a.g.f textureType) {
        this.textureType = textureType;
    }

    public void a(com.faceunity.a.g.e bufferFormat) {
        this.bufferFormat = bufferFormat;
    }

    public com.faceunity.a.g.d m() {
        return inputType;
    }

    public com.faceunity.a.g.f n() {
        return textureType;
    }

    public com.faceunity.a.g.e o() {
        return bufferFormat;
    }

    // ---- matrices ----
    public void a(float[] mvpMatrix) {
        this.mvpMatrix = mvpMatrix;
    }

    public void b(float[] texMatrix) {
        this.texMatrix = texMatrix;
    }

    public void c(float[] imageMvpMatrix) {
        this.imageMvpMatrix = imageMvpMatrix;
    }

    public void d(float[] smallMvpMatrix) {
        this.smallMvpMatrix = smallMvpMatrix;
    }

    /** Texture matrix of the input. */
    public float[] b() {
        return texMatrix;
    }

    /** Texture matrix of a front camera frame. */
    public float[] c() {
        return frontTexMatrix;
    }

    /** Texture matrix of a back camera frame. */
    public float[] d() {
        return backTexMatrix;
    }

    /** Texture matrix of a vertically flipped buffer. */
    public float[] e() {
        return flipTexMatrix;
    }

    public float[] s() {
        return mvpMatrix;
    }

    /** The output is the input passed through, so it is drawn with the input's matrices. */
    public float[] t() {
        return texMatrix;
    }

    public float[] u() {
        return mvpMatrix;
    }

    public float[] v() {
        return texMatrix;
    }

    public float[] w() {
        return imageMvpMatrix;
    }

    public float[] x() {
        return smallMvpMatrix;
    }

    // ---- sizes, textures, state ----
    public int g() {
        return surfaceWidth;
    }

    public int h() {
        return surfaceHeight;
    }

    public void b(int inputWidth) {
        this.inputWidth = inputWidth;
        input.a(inputWidth);
    }

    public void c(int inputHeight) {
        this.inputHeight = inputHeight;
        input.b(inputHeight);
    }

    public int k() {
        return inputWidth;
    }

    public int l() {
        return inputHeight;
    }

    public void d(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public int p() {
        return deviceOrientation;
    }

    public void a(int inputTexture) {
        this.inputTexture = inputTexture;
    }

    public int j() {
        return inputTexture;
    }

    public int q() {
        return outputTexture;
    }

    public n r() {
        return output;
    }

    public m i() {
        return input;
    }

    /** Replaces the contents of the input with those of the given one. */
    public void a(m newInput) {
        input.a(newInput.e());
        input.b(newInput.f());
        input.a(newInput.b());
        input.a(newInput.a());
        m.b_2 from = newInput.c(), to = input.c();
        to.a(from.a());
        to.a(from.e());
        to.a(from.b());
        to.b(from.c());
        to.a(from.g());
        to.b(from.d());
        to.c(from.f());
    }

    public com.faceunity.a.l.b_2 f() {
        return program;
    }

    public void a(boolean paused) {
        this.paused = paused;
    }

    public boolean z() {
        return paused;
    }

    /** Effect on (true) or the original frame (false). */
    public void b(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public boolean y() {
        return effectEnabled;
    }

    public boolean A() {
        return smallViewEnabled;
    }

    public int B() {
        return 90;
    }

    public int C() {
        return 160;
    }

    public int D() {
        return 0;
    }

    public int E() {
        return surfaceHeight - 160;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(GLSurfaceView view) {
        this.view = view;
    }

    public GLSurfaceView H() {
        return view;
    }

    // ---- hooks ----
    protected m F() {
        return input;
    }

    protected void a(m input, l frameData) {
    }

    protected abstract void a(GL10 gl, int width, int height);

    protected abstract void a(GL10 gl, EGLConfig config);

    /** Prepares the frame; false skips it. */
    protected abstract boolean a(GL10 gl);

    /** Draws the frame on screen. */
    protected abstract void b(GL10 gl);

    /** Releases the GL resources; runs on the GL thread. */
    protected void G() {
        if (program != null) {
            program.c();
            program = null;
        }
        outputTexture = 0;
        output = null;
        b_2 listener = this.listener;
        if (listener != null)
            listener.onSurfaceDestroy();
    }

    // ---- GLSurfaceView.Renderer ----
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = new com.faceunity.a.l.c();
        a(gl, config);
        b_2 listener = this.listener;
        if (listener != null)
            listener.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        a(gl, width, height);
        b_2 listener = this.listener;
        if (listener != null)
            listener.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (paused || !a(gl))
            return;
        b_2 listener = this.listener;
        m frame = F();
        if (listener != null)
            listener.onRenderBefore(frame);
        l frameData = new l();
        frameData.a(Arrays.copyOf(texMatrix, texMatrix.length));
        a(frame, frameData);
        output = com.faceunity.a.h.c.i().a(frame);
        outputTexture = output.a().a();
        b(gl);
        if (listener != null) {
            listener.onRenderAfter(output, frameData);
            listener.onDrawFrameAfter();
        }
    }
}
