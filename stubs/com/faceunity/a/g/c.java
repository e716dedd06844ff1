package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's AI model type enum. */
public enum c {
    FUAITYPE_FACEPROCESSOR, FUAITYPE_HANDGESTURE, FUAITYPE_HUMAN_PROCESSOR
}
