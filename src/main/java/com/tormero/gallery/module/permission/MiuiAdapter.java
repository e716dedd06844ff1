/*
 * Specializes permission states for one vendor ROM. Shortcut and background-start states come from
 * AppOpsChecker, and the background state also folds in the overlay check. Both the permission
 * page and app settings open the ROM's permission editor. The editor's activity class is chosen
 * from the ROM version read through getprop.
 */
package com.tormero.gallery.module.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.FlagUtil;
import com.lb.library.StringUtils;
import com.lb.library.VersionUtil;

public class MiuiAdapter extends PermissionAdapter {

    /**
     * Reads a value such as "V9", drops the first character and parses the rest, giving 9. A null
     * or one-character value returns -1, and -1 is also the fallback handed to parseInt.
     */
    private int getMiuiVersion() {
        String version = PermissionIntents.getSystemProperty("ro.miui.ui.version.name");
        if (version == null || version.length() <= 1) {
            return -1;
        }
        return StringUtils.parseInt(version.substring(1), -1);
    }

    @Override
    protected PermissionState getShortcutState(Context context) {
        int level = 0;
        // Before KitKat the app-op check is skipped, so level stays 0 and the base shortcut state
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!AppOpsChecker.isInstallShortcutAllowed(context)) {
                level = 1;
            }
        }
        if (level != 0) {
            return PermissionState.ofTypeAndTitle(level,
                    getPermissionDescription(context, 16), 16);
        }
        return super.getShortcutState(context);
    }

    @Override
    protected PermissionState getBackgroundState(Context context) {
        // Bit 4 marks the background type. Bit 8 is added when background activity starts are
        // denied, and bit 2 when overlays are denied on Q or later. For example, with both denied
        // the level is 4|8|2 = 14.
        int level = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!AppOpsChecker.isBackgroundStartAllowed(context)) {
                level |= 8;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            level |= 2;
        }
        // wrapperLevel is 2 unless isAndroid10OrLater holds and bit 2 is set. Unlike the base
        // class, this method returns a non-zero wrapper level even when no bit was added to 4.
        int wrapperLevel = 2;
        if (VersionUtil.isAndroid10OrLater() && FlagUtil.hasFlag(level, 2)) {
            wrapperLevel = 1;
        }
        return PermissionState.ofFull(wrapperLevel, getPermissionDescription(context, level), 4, level);
    }

    @Override
    public boolean canOpenPermissionPage(Context context) {
        // Versions 6–7 and 8–9 get explicit activity classes. Any other value, including -1, sends
        // only the action and package extra and lets the system resolve the activity.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        int version = getMiuiVersion();
        switch (version) {
            case 6:
            case 7:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                break;
            case 8:
            case 9:
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                break;
        }
        return PermissionIntents.startIntent(context, intent);
    }

    @Override
    public boolean canOpenAppSettings(Context context) {
        return canOpenPermissionPage(context);
    }

}
