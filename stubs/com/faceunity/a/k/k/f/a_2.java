package com.faceunity.a.k.k.f;

/** Stand-in for the FaceUnity SDK's face warp prop. */
public class a_2 extends com.faceunity.a.k.k.a_2 {
    public a_2(com.faceunity.a.f.d bundle) {
        super(bundle);
    }
}
