/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.enumeration;

public enum ExternalInputType {
    EXTERNAL_INPUT_TYPE_NONE, EXTERNAL_INPUT_TYPE_IMAGE, EXTERNAL_INPUT_TYPE_VIDEO
}
