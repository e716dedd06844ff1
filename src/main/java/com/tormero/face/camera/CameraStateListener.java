package com.tormero.face.camera;

/**
 * 相机状态监听：1.打开；2切换
 */
public interface CameraStateListener {

    //打开相机
    void onCameraOpened();

    //切换相机
    void onCameraChanged(com.faceunity.a.g.a_2 cameraFacing, int cameraId);
}
