package com.faceunity.a.c;

/** Stand-in for the FaceUnity SDK's registration callback (shrunk name com.faceunity.a.c.b). */
public interface b_2 {
    /** Registration succeeded. */
    void a(int code, String msg);

    /** Registration failed. */
    void b(int code, String msg);
}
