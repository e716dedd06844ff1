/*
 * Lists the root folders of the storage volumes the app can see. Each root is derived from one of
 * the app-specific external files folders, and the primary external storage root is placed first.
 */
package com.tormero.file.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储卷根目录：内部存储在前，其后为SD卡等外置存储
 */
public class StorageVolumes {

    public static List<String> getVolumePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                // <volume>/Android/data/<package>/files -> <volume>
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // Cutting at the first "/Android/data/" turns, e.g.,
                // /storage/ABCD-1234/Android/data/pkg/files into /storage/ABCD-1234. A path
                // without that segment (index -1), or one starting with it (index 0), is kept
                // whole.
                String root = index > 0 ? path.substring(0, index) : path;
                // A volume reported twice is listed once.
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        String primary = getPrimaryVolumePath(context);
        if (!paths.contains(primary)) {
            // The primary root is inserted at index 0 only if it was not already found; if it was,
            // it keeps the position getExternalFilesDirs gave it.
            paths.add(0, primary);
        }
        return paths;
    }

    public static String getPrimaryVolumePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
