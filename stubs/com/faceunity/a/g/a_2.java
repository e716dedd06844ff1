package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's camera facing enum (shrunk name com.faceunity.a.g.a). */
public enum a_2 {
    CAMERA_FRONT, CAMERA_BACK
}
