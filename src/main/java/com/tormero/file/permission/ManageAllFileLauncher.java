/*
 * Checks for and requests all-files access and, without it, renames or moves files by updating
 * their media-store rows instead of the files. renameByPath looks up the media uri of the old path
 * and falls back to File.renameTo when none is found. The uri variants set DISPLAY_NAME plus
 * RELATIVE_PATH on Android 10 and later, or DATA before it, and report whether any row changed.
 */
package com.tormero.file.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.util.FilePathUtil;

import java.io.File;

/**
 * Android 11 "所有文件访问权限"：申请入口、是否已授权，以及未授权时通过媒体库Uri移动/重命名文件
 */
public class ManageAllFileLauncher {

    /**
     * Before Android 11 there is no such permission, and storage access is not scoped.
     */
    public static boolean isManageAllFilesGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true;
    }

    public static void launch(Activity activity, int requestCode) {
        // The package: uri opens the settings page for this app alone.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the per-app screen, the general all-files list opens
            // instead, with the same request code so one result handler serves both.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
        }
    }

    public static boolean renameByUri(Context context, Uri uri, TaskPathInfo info) {
        return renameByUri(context, uri, info.getTaskName());
    }

    /**
     * Points the media row at newPath (name and folder); the media provider moves the file.
     */
    public static boolean renameByUri(Context context, Uri uri, String newPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, FilePathUtil.getDisplayName(newPath));
        // RELATIVE_PATH exists from Android 10 on; earlier releases move a row by writing its full
        // path to DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = getRelativePath(newPath);
            // A target outside the primary storage cannot be expressed as a RELATIVE_PATH, so
            // nothing is changed.
            if (relativePath == null) {
                return false;
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        } else {
            values.put(MediaStore.MediaColumns.DATA, newPath);
        }
        try {
            // update returns the number of rows changed, so zero means the uri matched nothing.
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean moveByUri(Context context, Uri uri, String newPath) {
        return renameByUri(context, uri, newPath);
    }

    public static boolean renameByPath(Context context, String oldPath, String newPath) {
        Uri uri = MediaManager.getItemUri(context, oldPath);
        if (uri == null) {
            // With no media row, the file is renamed directly on disk.
            return new File(oldPath).renameTo(new File(newPath));
        }
        return moveByUri(context, uri, newPath);
    }

    /**
     * The folder of path relative to the primary storage root, ending with "/", as RELATIVE_PATH
     * wants it; null when path is not on the primary storage.
     */
    private static String getRelativePath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = FilePathUtil.getParentPath(path);
        if (parent == null || !parent.startsWith(root)) {
            return null;
        }
        String relative = parent.substring(root.length());
        // Worked case: with root /storage/emulated/0 and path /storage/emulated/0/DCIM/a.jpg, the
        // parent minus the root is "/DCIM", and the loop strips the slash to give "DCIM/".
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return relative + "/";
    }
}
