package com.faceunity.a.h;

import com.faceunity.a.f.m;
import com.faceunity.a.f.n;

/**
 * Stand-in for the FaceUnity SDK's render kit (shrunk name com.faceunity.a.h.c). It holds the face
 * beauty parameters and the props as set; rendering passes the input frame through unchanged.
 */
public final class c {
    private static final c INSTANCE = new c();

    private volatile com.faceunity.a.k.f.a_2 faceBeauty;
    private final com.faceunity.a.k.k.b_2 propContainer = new com.faceunity.a.k.k.b_2();

    private c() {
    }

    public static c i() {
        return INSTANCE;
    }

    public com.faceunity.a.k.f.a_2 b() {
        return faceBeauty;
    }

    public void a(com.faceunity.a.k.f.a_2 faceBeauty) {
        this.faceBeauty = faceBeauty;
    }

    public com.faceunity.a.k.k.b_2 e() {
        return propContainer;
    }

    /** Drops the beauty and the props. */
    public void a() {
        faceBeauty = null;
        propContainer.a();
    }

    /** Renders one frame: the output is the input texture, unchanged. */
    public n a(m input) {
        m.c texture = input.a();
        return new n(new n.b_2(texture == null ? 0 : texture.a(), input.e(), input.f()));
    }
}
