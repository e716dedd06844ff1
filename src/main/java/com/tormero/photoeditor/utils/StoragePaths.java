/*
 * Keeps the editor's root folder in the mutable rootPath, which starts at the external storage
 * root and is replaced by updateRootPath. resolvePath and getDirectory read it at call time, so
 * they use the new root only after updateRootPath has run.
 */
package com.tormero.photoeditor.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;

import java.io.File;

public class StoragePaths {
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String assetPathPrefix = "file:///android_asset/";
    public static final String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();


    public static File getEditorCacheDir() {
        return ActivityTracker.getInstance().getApplication().getExternalFilesDir("EditorCache");
    }

    public static String resolvePath(String fileName) {
        // Joins with no separator: root "/r/PhotoEditor/" and "a.jpg" give "/r/PhotoEditor/a.jpg",
        // so fileName needs its own leading slash when the root lacks a trailing one.
        return rootPath.concat(fileName);

    }

    /** The same as resolvePath. */
    public static String getDirectory(String fileName) {
        return resolvePath(fileName);
    }

    public static void updateRootPath(Context context) {
        if (!RtlUtils.isRtl(context)) {
            if (!AppSettings.getInstance().isExternalStorageLegacy()) {
                rootPath = FileUtils.getAppRootPath();
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageLegacy()) {
                    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/PhotoEditor/");
                } else {
                    rootPath = FileUtils.getAppRootPath();
                    // Clearing the stored flag makes later calls take the app root path without
                    // checking the storage mode.
                    AppSettings.getInstance().setExternalStorageLegacy(false);
                }
            }
        } else {
            rootPath = FileUtils.getAppRootPath();
            AppSettings.getInstance().setExternalStorageLegacy(false);
        }
    }
}
