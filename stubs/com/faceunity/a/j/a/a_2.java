package com.faceunity.a.j.a;

import android.graphics.Bitmap;

/** Stand-in for the FaceUnity SDK's bitmap callback (shrunk name com.faceunity.a.j.a.a). */
public interface a_2 {
    void a(Bitmap bitmap);
}
