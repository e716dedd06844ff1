package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's external input type enum. */
public enum d {
    EXTERNAL_INPUT_TYPE_CAMERA, EXTERNAL_INPUT_TYPE_IMAGE
}
