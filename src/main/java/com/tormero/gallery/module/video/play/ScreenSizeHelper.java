/*
 * Turns the real screen size and a video's aspect ratio into on-screen width and height in pixels
 * for each video size mode. getScreenSize reads the full display, system bars included, and the
 * other size methods start from it. The fitting methods return float pairs of width then height.
 */
package com.tormero.gallery.module.video.play;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import com.lb.library.ScreenUtils;

public class ScreenSizeHelper {

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        if (resId > 0) {
            result = context.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    public static float[] getFullScreenSize(Activity context) {
        float[] screenSize = new float[2];
        screenSize[0] = (float) getScreenSize(context)[0];
        return new float[]{screenSize[0], (float) getScreenSize(context)[1]};
    }

    public static float[] getSizeByRatio(Activity context, float ratio) {
        return getFittedSize(context, ratio, ratio);
    }

    public static float[] getFittedSize(Activity context, float targetRatio, float currentRatio) {
        float[] screenSize = new float[2];
        screenSize[0] = (float) getScreenSize(context)[0];
        screenSize[1] = (float) getScreenSize(context)[1];
        float width = screenSize[0];
        float height = screenSize[1];
        // Fits the target ratio inside the screen. A target wider than the screen keeps the full
        // width, otherwise the full height is kept. On a 1080 x 2340 screen a 16:9 target gives
        // 1080 x 607.5.
        if (targetRatio >= width / height) {
            height = width / targetRatio;
        } else {
            width = height * targetRatio;
        }
        return new float[]{width, height};
    }

    public static float[] getVideoSize(Activity context, int videoWidth, int videoHeight) {
        float[] screenSize = new float[2];
        screenSize[0] = (float) getScreenSize(context)[0];
        screenSize[1] = (float) getScreenSize(context)[1];
        float width = screenSize[0];
        float height = screenSize[1];
        // The native size is used only when it fits both ways; 640 x 360 on a 1080 x 2340 screen
        // stays 640 x 360. Otherwise the video's own ratio is fitted.
        if (width >= videoWidth && height >= videoHeight) {
            return new float[]{(float) videoWidth, (float) videoHeight};
        }
        return getFittedSize(context, (float) videoWidth / videoHeight, width / height);
    }

    public static float[] getSizeByWidthRatio(Activity context, float ratio) {
        float[] screenSize = new float[2];
        screenSize[0] = getScreenSize(context)[0];
        // Height is the screen width divided by the ratio, so a tall video can end up taller than
        // the screen.
        return new float[]{screenSize[0], screenSize[0] / ratio};
    }

    public static int[] getScreenSize(Activity context) {
        int[] size = new int[2];
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection and includes the system bars. If it fails or
            // yields zero, ScreenUtils supplies each missing side.
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, displayMetrics);
            size[0] = displayMetrics.widthPixels;
            size[1] = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size[0] <= 0) {
            size[0] = ScreenUtils.getScreenWidth(context);
        }
        if (size[1] <= 0) {
            size[1] = ScreenUtils.getScreenHeight(context);
        }
        return size;
    }

    public static float[] getSizeByHeightRatio(Activity context, float ratio) {
        float[] screenSize = new float[2];
        screenSize[0] = getScreenSize(context)[1];
        // Width is the screen height times the ratio, so a wide video can end up wider than the
        // screen.
        return new float[]{ratio * screenSize[0], screenSize[0]};
    }

    public static float[] get2To1Size(Activity context, float ratio) {
        return getFittedSize(context, 2.0f, ratio);
    }

    public static float[] get16To9Size(Activity context, float ratio) {
        return getFittedSize(context, 1.7777778f, ratio);
    }

    public static float[] get4To3Size(Activity context, float ratio) {
        return getFittedSize(context, 1.3333334f, ratio);
    }
}
