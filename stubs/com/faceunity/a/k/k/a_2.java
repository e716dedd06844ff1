package com.faceunity.a.k.k;

/** Stand-in for the FaceUnity SDK's prop (sticker effect) base class: the bundle it loads. */
public abstract class a_2 {
    private final com.faceunity.a.f.d bundle;

    public a_2(com.faceunity.a.f.d bundle) {
        this.bundle = bundle;
    }

    public com.faceunity.a.f.d a() {
        return bundle;
    }
}
