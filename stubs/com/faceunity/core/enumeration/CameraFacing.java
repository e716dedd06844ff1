/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.enumeration;

public enum CameraFacing {
    CAMERA_FRONT, CAMERA_BACK
}
