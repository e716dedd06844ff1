package com.faceunity.a.d;

/** Stand-in for the FaceUnity SDK's camera preview frame: NV21 data, facing, orientation, size. */
public class f {
    private final byte[] data;
    private final com.faceunity.a.g.a_2 facing;
    private final int orientation;
    private final int width;
    private final int height;

    public f(byte[] data, com.faceunity.a.g.a_2 facing, int orientation, int width, int height) {
        this.data = data;
        this.facing = facing;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
    }

    public byte[] a() {
        return data;
    }

    public com.faceunity.a.g.a_2 b() {
        return facing;
    }

    public int c() {
        return orientation;
    }

    public int d() {
        return width;
    }

    public int e() {
        return height;
    }
}
