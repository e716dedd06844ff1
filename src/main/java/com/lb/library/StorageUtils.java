/*
 * Forwards SD-card detection and the app root path to FileUtils.
 */
package com.lb.library;

import android.content.Context;

public class StorageUtils {

    public static boolean isOnSdCard(Context context, String path) {
        return FileUtils.isOnSdCard(context, path);
    }

    public static String getRootPath() {
        return FileUtils.getRootPath();
    }
}
