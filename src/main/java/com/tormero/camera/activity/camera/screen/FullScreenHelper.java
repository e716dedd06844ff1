package com.tormero.camera.activity.camera.screen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen window for the photo preview screens.
 */
public class FullScreenHelper {

    public static void setupFullScreen(Activity activity) {
        setupFullScreen(activity, false);
    }

    /**
     * The status bar is always hidden; hideNavigation also hides the navigation bar until the user
     * swipes it in.
     */
    public static void setupFullScreen(Activity activity, boolean hideNavigation) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }
}
