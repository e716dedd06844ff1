package com.tormero.camera.model.storage;

import android.os.Environment;

public class CameraConfig {

    private CameraConfig() {
    }

    /**
     * The default folder for taken photos and videos: DCIM/Camera on the primary storage.
     */
    public static String getDefaultKey() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    }
}
