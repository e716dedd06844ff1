/*
 * Styles the status and navigation bars of a Window; the Activity overloads only pass on
 * activity.getWindow(). From API 22, most methods read the decor view's system UI visibility, add
 * or clear the light-bar and layout bits, write them back, then set bar colors. On API 19 to 21,
 * the transparent-status methods only add the translucent-status window flag, and below 19 nothing
 * happens. setLightStatusBarWithColor is the shared final step for status text and color. Later
 * calls overwrite colors set earlier, so call order matters.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/**
 * 状态工具。
 * 
 */
public class StatusBarUtil {
    /**
     * 设置 Activity 的状态栏为透明。
     * 
     * @param activity
     *            指定的 Activity。
     */
    public static void setTransparentStatusBar(Activity activity) {
        setTransparentStatusBar(activity.getWindow());
    }


    /**
     * 设置 Activity 的状态栏为透明。
     *
     * @param activity
     *            指定的 Activity。
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     */
    public static void setTransparentStatusBar(Activity activity, boolean lightStatusBar) {
        setTransparentStatusBar(activity.getWindow(), lightStatusBar);
    }

    /**
     * 设置 Activity 的状态栏和导航栏的风格。
     *
     * @param activity
     *            指定的 Activity。
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     * @param statusBarColor
     *            状态栏颜色。
     * @param lightNavigationBar
     *            是否使用浅色导航栏（深色图标）。
     * @param navigationBarColor
     *            导航栏颜色。
     */
    public static void setStatusBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor, boolean lightNavigationBar, int navigationBarColor) {
        setStatusBarStyle(activity.getWindow(), lightStatusBar, statusBarColor, lightNavigationBar, navigationBarColor);
    }

    /**
     * 设置 Activity 的状态栏和导航栏的风格。
     *
     * @param activity
     *            指定的 Activity。
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     * @param statusBarColor
     *            状态栏颜色。
     * @param translucentNavigationBar
     *            是否让布局延伸到导航栏下方。
     * @param lightNavigationBar
     *            延伸到导航栏下方时，是否使用浅色导航栏（深色图标）。
     * @param navigationBarColor
     *            延伸到导航栏下方时的导航栏颜色。
     */
    public static void setStatusAndNavigationBarStyle(Activity activity, boolean lightStatusBar, int statusBarColor, boolean translucentNavigationBar, boolean lightNavigationBar, int navigationBarColor) {
        setStatusAndNavigationBarStyle(activity.getWindow(), lightStatusBar, statusBarColor, translucentNavigationBar, lightNavigationBar, navigationBarColor);
    }

    /**
     * 校正视图在状态栏下面。
     */
    public static void adjustViewForStatusBar(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The view must already have a parent; otherwise the method returns without change.
            if (view == null || view.getParent() == null) {
                return;
            }
            final Context context = view.getContext();
            final int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // The view acts as a spacer, so its height is set to the status bar height at
                // once. A view without layout params keeps its height, both here and in the posted
                // check.
                layoutParams.height = statusBarHeight;
                view.setLayoutParams(layoutParams);
            }
            // Root window insets exist only once the view is attached. On API 28 and later, for
            // Activity contexts, the check is therefore posted to run after layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets windowInsets = view.getRootWindowInsets();
                        if (windowInsets == null) {
                            return;
                        }
                        int height = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On API 29 and later, the top system window inset is tried first. If
                            // it is missing or not positive, the cutout's safe top inset is used.
                            final Insets insets = windowInsets.getSystemWindowInsets();
                            if (insets != null) {
                                height = insets.top;
                            }
                        }
                        if (height <= 0) {
                            DisplayCutout cutout = windowInsets.getDisplayCutout();
                            if (cutout != null) {
                                height = cutout.getSafeInsetTop();
                            }
                        }
                        // 实际顶部占用明显高于状态栏高度时，使用实际高度
                        if (height > statusBarHeight + DensityUtils.dp2px(context, 3.0f)) {
                            if (layoutParams != null) {
                                layoutParams.height = height;
                                view.setLayoutParams(layoutParams);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置指定 Window 的状态栏为透明。
     * 
     * @param window
     */
    public static void setTransparentStatusBar(Window window) {
        // Passing false clears the light-status-bar bit, so the text stays in the default light
        // style.
        setTransparentStatusBar(window, false);
    }

    public static void setNavigationBarColor(Window window, int color, boolean lightNavigationBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 导航栏文本颜色
            int navigationBarFlag = window.getDecorView().getSystemUiVisibility();
            if (lightNavigationBar) {
                navigationBarFlag = FlagUtil.addFlags(navigationBarFlag, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            else {
                navigationBarFlag = FlagUtil.clearFlags(navigationBarFlag, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            window.getDecorView().setSystemUiVisibility(navigationBarFlag);
            window.setNavigationBarColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Turning off contrast enforcement stops the system from adding its own scrim over
                // a transparent or light navigation bar.
                window.setNavigationBarContrastEnforced(false);
            }
        }
    }

    /**
     * 设置指定 Window 的状态栏为透明。
     *
     * @param window
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     */
    public static void setTransparentStatusBar(Window window, boolean lightStatusBar) {
        // With a transparent color and light requested on API 22, the compositing in
        // setLightStatusBarWithColor yields exactly the overlay 0x33000000.
        setTransparentStatusBarWithColor(window, lightStatusBar, Color.TRANSPARENT);
    }


    /**
     * 设置指定 Window 的状态栏为沉浸式，并设置状态栏颜色。
     *
     * @param window
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     * @param statusBarColor
     *            状态栏颜色。
     */
    public static void setTransparentStatusBarWithColor(Window window, boolean lightStatusBar, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The status bar color only takes effect while the window draws system bar backgrounds
            // and translucent status is off, hence the add and clear first.
            // setLightStatusBarWithColor then sets the color again and may darken it on API 22.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 状态栏颜色
            window.setStatusBarColor(statusBarColor);
            // 布局延伸到状态栏下方
            int flag = window.getDecorView().getSystemUiVisibility();
            // These bits let content lay out under the status bar while keeping insets stable when
            // bars show or hide.
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flag);
            // 状态栏文本颜色
            setLightStatusBarWithColor(window, lightStatusBar, statusBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 to 21 only the translucent flag is set; lightStatusBar and statusBarColor
            // have no effect there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Unlike the other setters, this one adds no window flags and no layout bits. It only sets
     * both light-bar bits and both colors, so the colors show only if the window already draws
     * system bar backgrounds.
     */
    public static void setStatusBarStyle(Window window, boolean lightStatusBar, int statusBarColor, boolean lightNavigationBar, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 状态栏文本颜色
            int uiFlag = window.getDecorView().getSystemUiVisibility();
            if (lightStatusBar) {
                uiFlag = FlagUtil.addFlags(uiFlag, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else {
                uiFlag = FlagUtil.clearFlags(uiFlag, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // 导航栏文本颜色
            if (lightNavigationBar) {
                uiFlag = FlagUtil.addFlags(uiFlag, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            else {
                uiFlag = FlagUtil.clearFlags(uiFlag, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            window.getDecorView().setSystemUiVisibility(uiFlag);

            int statusBarRgb = statusBarColor;
            int navigationbarRgb = navigationBarColor;
            // 注意！！！在Android 6.0的手机才能设置状态栏字体颜色
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && lightStatusBar) {
                // The light-text bit is only honored from API 23. On API 22 a light status bar
                // instead gets the overlay 0x33000000 composited onto its color; the navigation
                // color is never altered.
                statusBarRgb = ColorUtils.compositeColors(0x33000000, statusBarRgb);
            }
            window.setStatusBarColor(statusBarRgb);
            window.setNavigationBarColor(navigationbarRgb);
        }
    }

    public static void setStatusAndNavigationBarStyle(Window window, boolean lightStatusBar, int statusBarColor, boolean translucentNavigationBar, boolean lightNavigationBar, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 布局延伸到状态栏下方
            int visibilityFlag = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // The translucent window flags are cleared because they keep the colors set below from
            // applying. Translucent navigation is cleared only when the layout extends under that
            // bar.
            int unSetVisibilityFlag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (translucentNavigationBar) {
                visibilityFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                unSetVisibilityFlag |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            window.clearFlags(unSetVisibilityFlag);
            window.getDecorView().setSystemUiVisibility(visibilityFlag);
            // 状态栏颜色
            window.setStatusBarColor(statusBarColor);
            // The navigation bar is made transparent first. With translucentNavigationBar, the
            // setStatusBarStyle call below replaces this with navigationBarColor and also sets the
            // status color and both light bits again.
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.setNavigationBarContrastEnforced(false);
            }
            if (translucentNavigationBar) {
                setStatusBarStyle(window, lightStatusBar, statusBarColor, lightNavigationBar, navigationBarColor);
            } else {
                // Without translucentNavigationBar, the navigation bar stays transparent, and
                // lightNavigationBar and navigationBarColor go unused.
                setLightStatusBarWithColor(window, lightStatusBar, statusBarColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below API 22 only the translucent window flags are set; the colors and light flags
            // have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (translucentNavigationBar) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * 设置 Activity 的状态栏为浅色（深色文本）。
     * 
     * @param activity
     *            指定的 Activity。
     * @param light
     *            是否使用浅色状态栏（深色文本）。
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    /**
     * 设置指定 Window 的状态栏为浅色（深色文本）。
     * 
     * @param window
     *            指定的 Window。
     * @param light
     *            是否使用浅色状态栏（深色文本）。
     */
    public static void setLightStatusBar(Window window, boolean light) {
        // Passing transparent also makes the status bar transparent, overwriting any color set
        // before.
        setLightStatusBarWithColor(window, light, Color.TRANSPARENT);
    }

    /**
     * 设置指定 Window 的状态栏和文本颜色。
     * 
     * @param window
     *            指定的 Window。
     * @param lightStatusBar
     *            是否使用浅色状态栏（深色文本）。
     * @param statusBarColor
     *            状态栏颜色。
     */
    public static void setLightStatusBarWithColor(Window window, boolean lightStatusBar, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 状态栏文本颜色
            int flag = window.getDecorView().getSystemUiVisibility();
            if (lightStatusBar) {
                flag = FlagUtil.addFlags(flag, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            else {
                flag = FlagUtil.clearFlags(flag, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            window.getDecorView().setSystemUiVisibility(flag);
            int rgb = statusBarColor;
            // 注意！！！在Android 6.0的手机才能设置状态栏字体颜色
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && lightStatusBar) {
                // Example: compositing 0x33000000 over opaque white 0xFFFFFFFF gives 0xFFCCCCCC.
                rgb = ColorUtils.compositeColors(0x33000000, rgb);
            }
            window.setStatusBarColor(rgb);
        }
    }
}
