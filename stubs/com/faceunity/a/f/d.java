package com.faceunity.a.f;

/** Stand-in for the FaceUnity SDK's bundle descriptor: the path of an effect bundle. */
public class d {
    private final String path;

    public d(String path) {
        this.path = path;
    }

    public String a() {
        return path;
    }
}
