package com.tormero.camera.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lb.library.ScreenUtils;

/**
 * Heights of the system bars, read from the framework dimensions.
 */
public class NavigationUtils {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    /**
     * 0 when the device shows no navigation bar.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
