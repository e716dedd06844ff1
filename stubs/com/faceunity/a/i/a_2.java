package com.faceunity.a.i;

/** Stand-in for the FaceUnity SDK's camera preview listener (shrunk name com.faceunity.a.i.a). */
public interface a_2 {
    void a(com.faceunity.a.d.f previewData);
}
