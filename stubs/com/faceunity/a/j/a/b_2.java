package com.faceunity.a.j.a;

/** Stand-in for the FaceUnity SDK's bitmap processor: holds the callback for finished bitmaps. */
public class b_2 {
    private final a_2 callback;

    public b_2(a_2 callback) {
        this.callback = callback;
    }
}
