/*
 * Adjusts permission handling for one vendor ROM. Shortcut state comes from a reflective broadcast
 * check in the vendor permission manager. The permission page is opened by trying a sequence of
 * vendor settings activities, and the ROM version, read with getprop and parsed to a double, picks
 * which activity is tried first. Other states come from PermissionAdapter.
 */
package com.tormero.gallery.module.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lb.library.DebugFlags;

import java.lang.reflect.Method;

public class HuaweiAdapter extends PermissionAdapter {

    /**
     * Takes the text after the first underscore and trims it to one decimal. For example "X_3.1.5"
     * gives "3.1.5"; the dots at positions 1 and 3 differ, so "3.1" parses to 3.1. A null property
     * or unparsable text ends in the catch and yields 4.0.
     */
    private double getEmuiVersion() {
        try {
            String emuiVersion = PermissionIntents.getSystemProperty("ro.build.version.emui");
            String version = emuiVersion.substring(emuiVersion.indexOf("_") + 1);
            int start = version.indexOf(".");
            int end = version.lastIndexOf(".");
            if (start != end) {
                // keep only one digit after the first dot
                version = version.substring(0, start + 2);
            }
            return Double.parseDouble(version);
        } catch (Exception e) {
            DebugFlags.log("HuaweiAdapter", e);
        }
        return 4.0;
    }

    /**
     * Level 0 means allowed. It becomes 1 only when the reflective check returns false, and any
     * failure of that reflection leaves it at 0, so the base shortcut state is returned.
     */
    @Override
    protected PermissionState getShortcutState(Context context) {
        int level = 0;
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            Class<?> clz = Class.forName("com.huawei.hsm.permission.PermissionManager");
            Method method = clz.getDeclaredMethod("canSendBroadcast", Context.class, Intent.class);
            boolean canSend = (Boolean) method.invoke(clz, context, intent);
            if (!canSend) {
                level = 1;
            }
        } catch (Exception e) {
        }
        if (level != 0) {
            // Denied: the state gets wrapper level 1, the shortcut description, and 16 as both
            // request code and level.
            return PermissionState.ofTypeAndTitle(level, getPermissionDescription(context, 16), 16);
        } else {
            return super.getShortcutState(context);
        }
    }

    @Override
    public boolean canOpenPermissionPage(Context context) {
        boolean start = false;
        ComponentName componentName;
        double emuiVersion = getEmuiVersion();
        // Only versions from 3.1 up to, but not including, 3.2 try the view-monitor activity
        // first. Every other version, including the 4.0 fallback, tries the
        // notification-management activity.
        if (emuiVersion >= 3.1 && emuiVersion < 3.2) {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        } else {
            componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        }
        // The first candidate that starts ends the search. startComponent returns false when an
        // activity is missing or cannot start, which moves on to the next candidate.
        if (PermissionIntents.startComponent(context, componentName)) {
            return true;
        }

        componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        if (PermissionIntents.startComponent(context, componentName)) {
            return true;
        }

        componentName = new ComponentName("com.android.settings", "com.android.settings.permission.TabItem");
        if (PermissionIntents.startComponent(context, componentName)) {
            return true;
        }

        // start is never reassigned, so false here means none of the three activities could be
        // started.
        return start;
    }
}
