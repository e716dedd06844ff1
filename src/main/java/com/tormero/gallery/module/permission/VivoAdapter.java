/*
 * Specializes permission states for one vendor ROM by querying its content providers. Shortcut
 * permission comes from the launcher's favorites table, matched by app label. Background-start
 * permission comes from the permission manager's provider, keyed by package name, but on Pie and
 * later a missing overlay permission replaces that query. Notification checks are skipped before
 * Oreo. The permission page opens one of two permission-manager activities chosen from
 * Build.MODEL.
 */
package com.tormero.gallery.module.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.FlagUtil;
import com.lb.library.VersionUtil;

public class VivoAdapter extends PermissionAdapter {

    /**
     * Returns the display label used to match the favorites row. Returns null when getPackageInfo
     * gives null, and an empty string when the package is not found.
     */
    private String getAppLabel(Context context) {
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            if (info == null) {
                return null;
            }
            return info.applicationInfo.loadLabel(pm).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected PermissionState getShortcutState(Context context) {
        // Level stays 2 when no row matches or the value is unrecognized. shortcutPermission 1 or
        // 17 gives 1 and 16 gives 0, and only 0 returns the base state. For example, a row with 17
        // yields wrapper level 1 and request code 16.
        int level = 2;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.bbk.launcher2.settings/favorites");
            String appLabel = getAppLabel(context);
            // A query failure or a missing shortcutPermission column, which makes
            // getColumnIndexOrThrow throw, is logged, and level stays 2.
            cursor = context.getContentResolver().query(uri, null, "title = ?", new String[]{appLabel}, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int permission = cursor.getInt(cursor.getColumnIndexOrThrow("shortcutPermission"));
                if (permission == 1 || permission == 17) {
                    level = 1;
                } else if (permission == 16) {
                    level = 0;
                }
            }
        } catch (Exception e) {
            DebugFlags.log("VivoAdapter", e);
        } finally {
            DbUtil.closeQuietly(cursor);
        }
        if (level != 0) {
            return PermissionState.ofTypeAndTitle(level,
                    getPermissionDescription(context, 16), 16);
        } else {
            return super.getShortcutState(context);
        }
    }

    @Override
    protected PermissionState getBackgroundState(Context context) {
        // Bit 4 is the base. From Pie on, a missing overlay permission adds bit 2 and skips the
        // provider. Otherwise a non-zero currentstate for this package adds bit 8.
        int level = 4;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Settings.canDrawOverlays(context)) {
            level |= 2;
        } else {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{"currentstate"},
                        "pkgname = ?", new String[]{context.getPackageName()}, null, null);
                // A null cursor throws here and is logged, which leaves bit 8 unset.
                if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                    level |= 8;
                }
            } catch (Exception e) {
                DebugFlags.log("VivoAdapter", e);
            } finally {
                DbUtil.closeQuietly(cursor);
            }
        }
        // With overlays denied the level is 4|2 = 6, and wrapperLevel becomes 1 only when
        // isAndroid10OrLater also holds; otherwise it stays 2.
        int wrapperLevel = 2;
        if (VersionUtil.isAndroid10OrLater() && FlagUtil.hasFlag(level, 2)) {
            wrapperLevel = 1;
        }
        return PermissionState.ofFull(wrapperLevel, getPermissionDescription(context, level), 16, level);
    }

    @Override
    protected PermissionState getNotificationState(Context context) {
        // Before Oreo the notification setting is not queried, and a plain type-32 state is
        // returned.
        if (!VersionUtil.isOreoOrLater()) {
            return PermissionState.ofType(32);
        }
        return super.getNotificationState(context);
    }

    @Override
    public boolean canOpenPermissionPage(Context context) {
        Intent intent = null;
        // && binds tighter than ||, so the tab activity is chosen when the model contains the
        // first name without the A suffix, or contains the second name; every other model gets the
        // detail activity.
        if (Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A") || Build.MODEL.contains("vivo Y53L")) {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            intent.putExtra("packagename", context.getPackageName());
            intent.putExtra("tabId", "1");
        } else {
            intent = new Intent();
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
            intent.setAction("secure.intent.action.softPermissionDetail");
            intent.putExtra("packagename", context.getPackageName());
        }
        return PermissionIntents.startIntent(context, intent);
    }
}
