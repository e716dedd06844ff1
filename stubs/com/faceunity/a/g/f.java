package com.faceunity.a.g;

/** Stand-in for the FaceUnity SDK's input texture type enum. */
public enum f {
    FU_ADM_FLAG_EXTERNAL_OES_TEXTURE, FU_ADM_FLAG_COMMON_TEXTURE
}
