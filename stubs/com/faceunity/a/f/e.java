package com.faceunity.a.f;

import com.tormero.face.camera.CameraStateListener;

import kotlin.jvm.functions.Function1;

/** Stand-in for the FaceUnity SDK's camera configuration. */
public class e {
    public com.faceunity.a.g.b_2 a = com.faceunity.a.g.b_2.CUSTOM;
    /** Facing of the last frame. */
    public com.faceunity.a.g.a_2 b = com.faceunity.a.g.a_2.CAMERA_FRONT;
    /** Width and height of the last frame. */
    public int d;
    public int e;
    /** Hands out the camera for a state listener. */
    public Function1<CameraStateListener, com.faceunity.a.d.a_2> g;

    public void a(com.faceunity.a.g.a_2 facing) {
        this.b = facing;
    }

    public void a(com.faceunity.a.g.b_2 type) {
        this.a = type;
    }
}
