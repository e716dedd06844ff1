package com.faceunity.a.i;

import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.faceunity.a.f.n;

/** Stand-in for the FaceUnity SDK's GL renderer listener (shrunk name com.faceunity.a.i.b). */
public interface b_2 {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onRenderBefore(m input);

    void onRenderAfter(n output, l frameData);

    void onDrawFrameAfter();

    void onSurfaceDestroy();
}
