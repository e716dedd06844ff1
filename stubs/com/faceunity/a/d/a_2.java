package com.faceunity.a.d;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the FaceUnity SDK's abstract camera (shrunk name com.faceunity.a.d.a): the camera
 * state that a concrete camera fills, and the hooks the camera source calls.
 */
public abstract class a_2 {
    private com.faceunity.a.g.a_2 facing = com.faceunity.a.g.a_2.CAMERA_FRONT;
    private int frontId = -1;
    private int backId = -1;
    private int frontOrientation;
    private int backOrientation;
    private int orientation;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private boolean previewing;
    private boolean switching;
    private int textureId;
    private SurfaceTexture surfaceTexture;

    /** Reads the camera ids and orientations. */
    public abstract void n();

    /** Opens the camera of the current facing and starts the preview. */
    public abstract void o();

    /** Closes the camera. */
    public abstract void p();

    /** Sets the exposure compensation, 0..1. */
    public abstract void a(float exposure);

    public abstract void setPreviewListener(com.faceunity.a.i.a_2 previewListener);

    /** The wanted preview frame rate. */
    public int a() {
        return 30;
    }

    public void a(com.faceunity.a.g.a_2 facing) {
        this.facing = facing;
    }

    public com.faceunity.a.g.a_2 f() {
        return facing;
    }

    public void a(int frontId) {
        this.frontId = frontId;
    }

    public int b() {
        return frontId;
    }

    public void b(int backId) {
        this.backId = backId;
    }

    public int c() {
        return backId;
    }

    public void g(int frontOrientation) {
        this.frontOrientation = frontOrientation;
    }

    public int k() {
        return frontOrientation;
    }

    public void f(int backOrientation) {
        this.backOrientation = backOrientation;
    }

    public int j() {
        return backOrientation;
    }

    public void e(int orientation) {
        this.orientation = orientation;
    }

    public int i() {
        return orientation;
    }

    public void c(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int g() {
        return previewWidth;
    }

    public void d(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    public int h() {
        return previewHeight;
    }

    public void b(boolean previewing) {
        this.previewing = previewing;
    }

    public boolean d() {
        return previewing;
    }

    public void c(boolean switching) {
        this.switching = switching;
    }

    public boolean e() {
        return switching;
    }

    public void h(int textureId) {
        this.textureId = textureId;
    }

    public int l() {
        return textureId;
    }

    public void a(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public SurfaceTexture m() {
        return surfaceTexture;
    }
}
