/*
 * Puts an activity into full-screen immersive display: it enables cutout mode, then ORs
 * layout-fullscreen, fullscreen and sticky-immersive flags into the decor view's current flags,
 * keeping any already set.
 */
package com.tormero.photoeditor.utils;

import android.app.Activity;
import android.view.View;

import com.lb.library.CutoutUtil;

public class ImmersiveModeHelper {
    public static void enterImmersiveMode(Activity activity) {
        CutoutUtil.enableCutoutMode(activity);
        final View decorView = activity.getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
    }
}
