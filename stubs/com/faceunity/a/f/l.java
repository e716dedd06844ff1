package com.faceunity.a.f;

/** Stand-in for the FaceUnity SDK's per-frame render data (the input texture matrix). */
public class l {
    private float[] texMatrix;

    public void a(float[] texMatrix) {
        this.texMatrix = texMatrix;
    }
}
