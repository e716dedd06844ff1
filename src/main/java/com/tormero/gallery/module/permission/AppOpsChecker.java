/*
 * Asks AppOpsManager, through reflection, whether this app may perform an app operation. The
 * public checks pass an operation field name and a fallback number to checkOp. checkOp resolves
 * the operation code through getOpValue and then calls a hidden check method with the calling uid
 * and this package name. The answer is false only when that call returns something other than
 * MODE_ALLOWED. Any reflection failure is reported as allowed.
 */
package com.tormero.gallery.module.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import com.lb.library.DebugFlags;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppOpsChecker {
    /**
     * Reads the named int constant from AppOpsManager. A null name, a missing field or any
     * reflection error falls back to defVal, so the caller always gets an operation code.
     */
    private static int getOpValue(AppOpsManager appOpsManager, String opName, int defVal) {
        Integer op;
        try {
            if (opName == null) {
                op = null;
            } else {
                Field opField = AppOpsManager.class.getField(opName);
                opField.setAccessible(true);
                op = (Integer) opField.get(appOpsManager);
            }
        } catch (Exception e) {
            DebugFlags.log("XiaomiAdapter", e);
            op = null;
        }
        return op != null ? op : defVal;
    }

    private static boolean checkOp(Context context, String opName, int defVal) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            int op = getOpValue(appOpsManager, opName, defVal);
            Method method;
            try {
                // checkOp is looked up first. If it cannot be found, checkOpNoThrow with the same
                // signature is tried, and a failure there reaches the outer catch.
                method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            } catch (Exception e) {
                method = AppOpsManager.class.getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            }
            if(method != null) {
                method.setAccessible(true);
                // When no binder transaction is in progress, Binder.getCallingUid returns this
                // process's own uid, which matches the package name passed alongside it.
                Integer result = (Integer) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                return result != null && result == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception e) {
            DebugFlags.log("AppOpsUtil", e);
        }
        // Reached after any exception, so a failed lookup or invocation counts as allowed rather
        // than denied.
        return true;
    }

    /**
     * The number is used only when the named field cannot be read reflectively; the same holds for
     * the two checks below.
     */
    public static boolean isInstallShortcutAllowed(Context context) {
        return checkOp(context, "OP_INSTALL_SHORTCUT", 10017);
    }

    public static boolean isBackgroundStartAllowed(Context context) {
        return checkOp(context, "OP_BACKGROUND_START_ACTIVITY", 10021);
    }

    public static boolean isOverlayAllowed(Context context) {
        return checkOp(context, "OP_SYSTEM_ALERT_WINDOW", 24);
    }
}
