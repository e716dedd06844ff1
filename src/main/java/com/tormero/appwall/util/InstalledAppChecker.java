/*
 * Answers whether a package is installed by asking the package manager for its application info.
 * Null input, or a lookup that throws NameNotFoundException, counts as not installed. isInstalled
 * is only a null test on the returned label.
 */
package com.tormero.appwall.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class InstalledAppChecker {
    public static boolean isInstalled(Context context, String packageName) {
        return getInstalledAppName(context, packageName) != null;
    }

    /**
     * @return the label of the installed package, or null when it is not installed.
     */
    public static String getInstalledAppName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
