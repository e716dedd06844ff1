/*
 * Lets an Activity's window draw into the display cutout area. On API 28 and later it uses the
 * platform cutout mode. On API 26 and 27, on devices RomUtils reports as Huawei, it goes through a
 * vendor class by reflection. Older versions are left unchanged.
 */
package com.lb.library;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CutoutUtil {
    public static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            enableCutoutModeForWindow(activity.getWindow());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RomUtils.isHuawei()) {
            enableHuaweiCutout(activity.getWindow());
        }
    }

    private static void enableHuaweiCutout(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            // The class is looked up by name, so devices without it throw here. Every reflection
            // failure is caught and logged.
            Class<?> layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            // The wrapper is built around the window's current attributes object, and the fixed
            // flag value is passed to addHwFlags on it. No setAttributes call follows.
            Object layoutParamsExObj = con.newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            // 通过反射为窗口添加华为刘海屏标志
            method.invoke(layoutParamsExObj, 65536);
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    private static void enableCutoutModeForWindow(Window window) {
        if (window == null) {
            return;
        }
        // The attributes are changed in place and then set back so the window applies them.
        WindowManager.LayoutParams params = window.getAttributes();
        // 允许内容延伸到短边的刘海区域
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
    }
}
