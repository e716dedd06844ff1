package com.tormero.camera.activity.camera.helper;

import android.app.Activity;
import android.graphics.Color;

import com.lb.library.StatusBarUtil;

/**
 * Window setup of the camera screen: the preview runs under a transparent status bar, above a
 * black navigation bar.
 */
public class CameraScreenHelper {

    public static void setupWindow(Activity activity) {
        StatusBarUtil.setTransparentStatusBar(activity, false);
        StatusBarUtil.setNavigationBarColor(activity.getWindow(), Color.BLACK, false);
    }

    /**
     * light: dark status bar icons, for a light top bar.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        StatusBarUtil.setLightStatusBar(activity, light);
    }
}
