package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's input buffer format enum. */
public enum e {
    FU_FORMAT_NV21_BUFFER, FU_FORMAT_YUV_BUFFER
}
