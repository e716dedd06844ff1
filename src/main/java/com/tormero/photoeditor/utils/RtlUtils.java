package com.tormero.photoeditor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction and installed-app checks; also the gate of the AI cutout button, whose ad and
 * purchase services are not part of this build (Stand-in for the AI cutout service: nothing is
 * unlocked and no AI segmentation runs).
 */
public class RtlUtils {
    private static final String TAG = "RtlUtils";

    private RtlUtils() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAdFree() {
        return false;
    }

    public static boolean isAiUnlocked() {
        return false;
    }

    public static void onAiButtonClick() {
        Log.i(TAG, "AI cutout is not available");
    }

    public static void startAiSegment() {
        Log.i(TAG, "AI cutout is not available");
    }
}
