/*
 * Specializes permission states for one vendor ROM. Shortcut permission is read from a
 * secure-settings content URI whose rows list package entries. Background state combines overlay
 * permission with the Android version, notification checks are skipped before Oreo, and the
 * permission page opens the ROM's floating-window list. The shortcut and background states defer
 * to PermissionAdapter when their checks find nothing denied.
 */
package com.tormero.gallery.module.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.FlagUtil;
import com.lb.library.VersionUtil;

public class OppoAdapter extends PermissionAdapter {

    @Override
    protected PermissionState getShortcutState(Context context) {
        // The default applies when no row matches: 2 from Marshmallow while isAndroid11OrLater is
        // false, otherwise 0.
        int level;
        if (VersionUtil.isMarshmallowOrLater() && !VersionUtil.isAndroid11OrLater()) {
            level = 2;
        } else {
            level = 0;
        }
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://settings/secure/launcher_shortcut_permission_settings");
            String packageName = context.getApplicationContext().getPackageName();
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Rows are scanned until a value contains this package followed by ", 1" (level 0,
            // allowed) or ", 0" (level 1, denied). For example, "pkg, 1" ends with the base state.
            // A null cursor throws into the catch, which keeps the default.
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                if (value.contains(packageName + ", 1")) {
                    level = 0;
                    break;
                }
                if (value.contains(packageName + ", 0")) {
                    level = 1;
                    break;
                }
            }
        } catch (Exception e) {
            DebugFlags.log("OppoAdapter", e);
        } finally {
            DbUtil.closeQuietly(cursor);
        }
        if (level != 0) {
            return PermissionState.ofTypeAndTitle(level, getPermissionDescription(context, 16), 16);
        } else {
            return super.getShortcutState(context);
        }
    }

    @Override
    protected PermissionState getBackgroundState(Context context) {
        // Bit 1 is the baseline. Bit 2 is added when overlays are denied from Marshmallow on, and
        // bit 4 while isAndroid11OrLater is false. For example, overlays denied before Android 11
        // gives 1|2|4 = 7.
        int level = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            level |= 2;
        }
        if (!VersionUtil.isAndroid11OrLater()) {
            level |= 4;
        }
        // wrapperLevel drops to 1 only when isAndroid10OrLater holds and bit 2 is set; otherwise,
        // as in the example of 7, it stays 2.
        int wrapperLevel = 2;
        if (VersionUtil.isAndroid10OrLater()) {
            if (FlagUtil.hasFlag(level, 2)) {
                wrapperLevel = 1;
            }
        }
        // Only level 1, meaning Android 11 or later with overlays allowed, defers to the base
        // background state.
        if (level != 1) {
            return PermissionState.ofFull(wrapperLevel, getPermissionDescription(context, level), 4, level);
        }
        return super.getBackgroundState(context);
    }

    @Override
    protected PermissionState getNotificationState(Context context) {
        // Before Oreo the notification setting is not queried, and a plain type-32 state with
        // wrapper level 0 is returned.
        if (!VersionUtil.isOreoOrLater()) {
            return PermissionState.ofType(32);
        }
        return super.getNotificationState(context);
    }

    @Override
    public boolean canOpenPermissionPage(Context context) {
        // Only this one activity is tried; false means it could not be started, and no fallback
        // follows.
        Intent intent = new Intent();
        intent.putExtra("packageName", context.getPackageName());
        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        return PermissionIntents.startIntent(context, intent);
    }

}
