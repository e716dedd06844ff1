package com.faceunity.a.k.k.e;

/** Stand-in for the FaceUnity SDK's expression prop. */
public class a_2 extends com.faceunity.a.k.k.a_2 {
    public a_2(com.faceunity.a.f.d bundle) {
        super(bundle);
    }
}
