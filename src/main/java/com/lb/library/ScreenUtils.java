/*
 * Screen measurement helpers that read display metrics for the app window or the whole screen and
 * report sides and orientation. They also turn a dp value into pixels with an
 * orientation-dependent scale taken from the screen's long or short side. The status bar height is
 * looked up once through the platform's internal dimension resource and cached in a static field.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {
    /**
     * Cached value; 0 means not yet resolved.
     */
    private static int statusBarHeight;

    public static int dpToPx(Context context, float dp) {
        return dpToPxForConfig(context, context.getResources().getConfiguration(), dp);
    }

    public static int dpToPxForConfig(Context context, Configuration configuration, float dp) {
        DisplayMetrics metrics = getDisplayMetricsDefault(context);
        // Landscape scales from the long side; portrait and other orientations scale from the
        // short side.
        if (isLandscape(configuration)) {
            return scaleLongSide(metrics, dp);
        } else {
            return scaleShortSide(metrics, dp);
        }
    }

    private static int scaleShortSide(DisplayMetrics metrics, float dp) {
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);


        // Integer division, so 1080 pixels at 480 dpi gives 2 and a scale of 1.
        int densityIndex = shortSide / metrics.densityDpi;
        float scale = 1f;
        if (densityIndex <= 2) {
            scale = 1f;
        } else if (densityIndex <= 2.25f) {
            scale = 0.97f;
        } else if (densityIndex <= 3.75f) {
            scale = 0.89f;
        } else if (densityIndex <= 4.8f) {
            scale = 0.78f;
        } else {
            scale = 0.67f;
        }

        // The result is shortSide times dp times the scale, truncated; 1080, 0.1 and scale 1 give
        // 108.
        int resultDp = (int) (shortSide * dp * scale);
        return resultDp;
    }

    public static DisplayMetrics getDisplayMetrics(Context context, boolean wholeScreen) {
        //根据系统版本获取屏幕分辨率（仅在获取整个屏幕分辨率时需要区分Android版本）
        Resources resources = context.getResources();
        // App-window metrics come from resources; the WindowManager path is used for the whole
        // screen or when resources are missing.
        if (!wholeScreen && resources != null) {
            return resources.getDisplayMetrics();
        }

        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics, available from API 17, includes system decorations; older versions fall
        // back to getMetrics.
        if (wholeScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    public static WindowManager getWindowManager(Context context) {
        // An Activity supplies its own WindowManager; other contexts use the system service.
        if (context instanceof Activity) {
            return ((Activity) context).getWindowManager();
        } else {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }


    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context, boolean wholeScreen) {
        return getDisplayMetrics(context, wholeScreen).widthPixels;
    }

    private static int scaleLongSide(DisplayMetrics metrics, float dp) {
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);

        // Uses the same integer quotient as the short side; 1920 at 480 dpi gives 4 and a scale of
        // 0.67.
        int densityIndex = longSide / metrics.densityDpi;
        float scale = 1f;
        if (densityIndex <= 2) {
            scale = 0.78f;
        } else if (densityIndex <= 2.25f) {
            scale = 0.75f;
        } else if (densityIndex <= 3.75f) {
            scale = 0.69f;
        } else if (densityIndex <= 4.8f) {
            scale = 0.67f;
        } else {
            scale = 0.56f;
        }

        return (int) (longSide * dp * scale);
    }

    public static DisplayMetrics getDisplayMetricsDefault(Context context) {
        return getDisplayMetrics(context, false);
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidth(context, false);
    }

    public static int getScreenHeight(Context context, boolean wholeScreen) {
        return getDisplayMetrics(context, wholeScreen).heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    public static int getLongSide(Context context, boolean wholeScreen) {
        DisplayMetrics metrics = getDisplayMetrics(context, wholeScreen);
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    public static int getLongSide(Context context) {
        return getLongSide(context, false);
    }

    public static int getShortSide(Context context, boolean wholeScreen) {
        DisplayMetrics metrics = getDisplayMetrics(context, wholeScreen);
        return Math.min(metrics.heightPixels, metrics.widthPixels);
    }

    public static int getShortSide(Context context) {
        return getShortSide(context, false);
    }

    public static int getStatusBarHeight(Context context) {
        // A resolved height is returned from the cache, while ARC devices return 0 without
        // caching.
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }

        if (RomUtils.isArcDevice()) {
            return 0;
        }

        try {
            // Reads the dimension id from the internal R$dimen class by reflection and resolves it
            // to pixels; any failure leaves the cache at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int dimenId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(dimenId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to 25 dp converted by DensityUtils when the lookup failed or gave a
        // non-positive size.
        if (statusBarHeight <= 0) {
            statusBarHeight = DensityUtils.dpToPx(context, 25.0F);
        }

        return statusBarHeight;
    }

    public static boolean isLandscapeContext(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    /**
     * 是否为大屏幕（LARGE 及以上）
     */
    public static boolean isLargeScreen(Context context) {
        // Masks the size bits of screenLayout, so both LARGE and XLARGE pass.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getSmallestScreenWidthDp(Context context) {
        // Smallest width in dp across orientations, taken from the current configuration.
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }
}
