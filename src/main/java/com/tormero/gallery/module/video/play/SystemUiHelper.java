/*
 * Sets or clears single system UI visibility bits on an activity's decor view while leaving the
 * other bits as they are. Each boolean helper sets its flag when isMain is true and clears it
 * otherwise.
 */
package com.tormero.gallery.module.video.play;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class SystemUiHelper {

    public static void setSystemUiFlags(Activity activity, int flags) {
        View rootView = activity.getWindow().getDecorView();
        addSystemUiFlags(rootView, flags);
    }

    public static void setFullscreenFlags(Activity activity, boolean isMain) {
        if (isMain) {
            setSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void addSystemUiFlags(View view, int flags) {
        // OR adds the bits; removeSystemUiFlags uses AND with the complement to clear them.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
    }

    public static void clearSystemUiFlags(Activity activity, int flags) {
        View decorView = activity.getWindow().getDecorView();
        removeSystemUiFlags(decorView, flags);
    }

    public static void setHideNavigationFlags(Activity activity, boolean isMain) {
        if (isMain) {
            setSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    public static void removeSystemUiFlags(View view, int flags) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flags);
    }

    public static void setLayoutFullscreenFlags(Activity activity, boolean isMain) {
        if (isMain) {
            setSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void setImmersiveFlags(Activity activity, boolean isMain) {
        // IMMERSIVE_STICKY exists only from KitKat on, so earlier versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isMain) {
                setSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
