package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's camera type enum (shrunk name com.faceunity.a.g.b). */
public enum b_2 {
    CUSTOM
}
