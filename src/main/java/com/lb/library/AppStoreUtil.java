/*
 * Builds a Play Store details link for a package and opens it in a view intent. The intent is
 * pointed at the Play Store app when that package is installed; otherwise the system picks a
 * handler. openAppInStore does this for the calling app and shows a tip only after the start
 * succeeded. Each failure is passed to DebugFlags.logError and returned as false rather than
 * thrown.
 */
package com.lb.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppStoreUtil {
    public static String getPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static boolean openAppInStore(Context context) {
        boolean result = openUrlPreferringPlayStore(context, AppStoreUtil.getPlayStoreUrl(context.getPackageName()));
        if (result) {
            ToastUtils.showRepeating(context, R.string.open_store_tip, 3000);
        }
        return result;
    }

    public static boolean openUrlPreferringPlayStore(Context context, String url) {
        boolean result = false;
        try {
            // Without the explicit package, any app that handles the link, such as a browser, may
            // open it. The new-task flag lets a non-Activity context start it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (isPackageInstalled(context, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
            }
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        } catch (Exception conflict) {
            DebugFlags.logError("AppUtil", conflict);
        }
        return result;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            // A missing package makes getPackageInfo throw, which reaches the catch and leaves the
            // result false.
            if (context.getPackageManager().getPackageInfo(packageName, 16384) != null) {
                result = true;
            }
        } catch (Exception ignore) {
            DebugFlags.logError("AppUtil", ignore);
        }
        return result;
    }
}
