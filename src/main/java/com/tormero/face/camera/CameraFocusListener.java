/*
 * Callback for camera focus events, flagging camera opening and completion.
 */
package com.tormero.face.camera;

/**
 * 相机聚焦监听
 */
public interface CameraFocusListener {
    void onCameraFocus(boolean openCamera, boolean completed);
}
