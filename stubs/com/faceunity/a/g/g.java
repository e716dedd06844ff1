package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's input/output rotation enum. */
public enum g {
    CCROT0, CCROT0_FLIPVERTICAL, CCROT90_FLIPHORIZONTAL, CCROT90_FLIPVERTICAL, CCROT270
}
