/*
 * Decides, per permission type, whether the app lacks a permission and how to send the user to fix
 * it. create picks a subclass from RomUtils checks. getState then dispatches a type code to an
 * overridable per-type method that returns a PermissionState, and isGranted uses that state's
 * level to launch a settings screen. Type codes are single bits (2 overlay, 4 background, 8 start
 * activity, 16 shortcut, 32 notification) that subclasses combine into levels.
 * getPermissionDescription turns a level into display text.
 */
package com.tormero.gallery.module.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.lb.library.DebugFlags;
import com.lb.library.FlagUtil;
import com.lb.library.RomUtils;
import com.tormero.beautycam.R;

public abstract class PermissionAdapter {
    /**
     * Checks run in order and the first match wins, so a device matching several checks gets the
     * earliest adapter; when none match, the result is DefaultAdapter.
     */
    public static PermissionAdapter create() {
        if (RomUtils.isXiaomi()) {
            return new MiuiAdapter();
        } else if (RomUtils.isHuawei()) {
            return new HuaweiAdapter();
        } else if (RomUtils.isOppo()) {
            return new OppoAdapter();
        } else if (RomUtils.isQiku()) {
            return new SmartisanAdapter();
        } else if (RomUtils.isFlyme()) {
            return new QikuAdapter();
        } else if (RomUtils.isVivo()) {
            return new VivoAdapter();
        } else if (RomUtils.isSamsung()) {
            return new SamsungAdapter();
        }
        return new DefaultAdapter();
    }

    /**
     * Builds display text from the bits of a level. Only bit 16 adds text, the shortcut
     * description, so levels without bit 16, such as 2 or 14, yield an empty string.
     */
    public static String getPermissionDescription(Context context, int level) {
        StringBuilder stringBuilder = new StringBuilder();
        FlagUtil.hasFlag(level, 2);
        if (FlagUtil.hasFlag(level, 4) && stringBuilder.length() > 0) {
            stringBuilder.append(" ");
        }
        if (FlagUtil.hasFlag(level, 8) && stringBuilder.length() > 0) {
            stringBuilder.append(" ");
        }
        if (FlagUtil.hasFlag(level, 16)) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(context.getString(R.string.permission_des_shortcut));
        }
        if (FlagUtil.hasFlag(level, 32) && stringBuilder.length() > 0) {
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Opens the app's notification settings screen rather than checking anything. The package and
     * uid go under the platform extra keys from Oreo on and under plain string keys as well.
     * Returns true if that screen, or failing that the app-details screen, started.
     */
    private boolean isNotificationPermitted(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            }
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            return PermissionIntents.startIntent(context, intent) || canOpenAppSettings(context);
        } catch (Exception e) {
            DebugFlags.log("BasePermissionAdapter", e);
            return canOpenAppSettings(context);
        }
    }

    /**
     * Opens the overlay screen for this package from Marshmallow on, falling back to app details.
     * Earlier versions try the vendor permission page first. Returns whether any screen started.
     */
    private boolean isOverlayPermitted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            if (PermissionIntents.startIntent(context, intent)) {
                return true;
            }
            return canOpenAppSettings(context);
        }
        return canOpenPermissionPage(context) || canOpenAppSettings(context);
    }


    /**
     * By default the start-activity permission is never reported as denied; its state has wrapper
     * level 0.
     */
    protected PermissionState getStartActivityState(Context context) {
        return PermissionState.ofType(8);
    }

    /**
     * Unknown codes are not rejected; they get a plain state whose level and request code equal
     * the code, with wrapper level 0.
     */
    public final PermissionState getState(Context context, int type) {
        if (type == 2) {
            return getFloatWindowState(context);
        } else if (type == 4) {
            return getBackgroundState(context);
        } else if (type == 8) {
            return getStartActivityState(context);
        } else if (type == 16) {
            return getShortcutState(context);
        } else if (type == 32) {
            return getNotificationState(context);
        } else {
            return PermissionState.ofType(type);
        }
    }

    /**
     * Picks a settings screen from the level: any level with bit 2 goes to the overlay screen,
     * exactly 32 goes to notification settings, and anything else, such as 16 or 12, goes to app
     * settings. The result tells whether a screen opened, not whether the permission is now held.
     */
    public boolean isGranted(Context context, PermissionState state) {
        if (FlagUtil.hasFlag(state.getLevel(), 2)) {
            return isOverlayPermitted(context);
        } else if (state.getLevel() == 32) {
            return isNotificationPermitted(context);
        } else {
            return canOpenAppSettings(context);
        }
    }


    protected PermissionState getShortcutState(Context context) {
        return PermissionState.ofType(16);
    }

    /**
     * On Q or later without overlay permission, the state has wrapper level 1, request code 4 and
     * level 2, so isGranted routes it to the overlay screen.
     */
    protected PermissionState getBackgroundState(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(context)) {
            return PermissionState.ofFull(1, getPermissionDescription(context, 2), 4, 2);
        }
        return PermissionState.ofType(4);
    }

    protected PermissionState getNotificationState(Context context) {
        // Disabled notifications give wrapper level 1 with level 32, which isGranted sends to
        // notification settings.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return PermissionState.ofTypeAndTitle(1,
                    getPermissionDescription(context, 32), 32);
        }
        return PermissionState.ofType(32);
    }

    /**
     * Uses Settings.canDrawOverlays from Marshmallow on and the app-op check from KitKat through
     * Lollipop, and assumes allowed before KitKat. A denial returns wrapper level 1 with level 2.
     */
    protected final PermissionState getFloatWindowState(Context context) {
        boolean isCan = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isCan = Settings.canDrawOverlays(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isCan = AppOpsChecker.isOverlayAllowed(context);
        }
        if (isCan) {
            return PermissionState.ofType(2);
        }
        return PermissionState.ofTypeAndTitle(1, getPermissionDescription(context, 2), 2);
    }


    /**
     * The default for adapters that have no vendor permission page, so isOverlayPermitted falls
     * through to app settings before Marshmallow.
     */
    protected boolean canOpenPermissionPage(Context context) {
        return false;
    }

    protected boolean canOpenAppSettings(Context context) {
        return PermissionIntents.openAppDetails(context);
    }
}
