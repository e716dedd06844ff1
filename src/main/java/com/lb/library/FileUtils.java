/*
 * Path and file helpers on java.io.File, plus discovery of the app's storage volumes. Deletion is
 * recursive through delete(File), which createFile also reaches through prepareFile when
 * overwriting. isMountPoint and isOnSdCard call getStoragePaths, so the volume list is rebuilt on
 * every call. The app-root helpers and isSdCardPath(String) read the Application from
 * ActivityTracker, so it must already hold one.
 */
package com.lb.library;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件与存储卷的常用操作。
 */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 删除文件或整个目录。
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A non-empty directory cannot be deleted, so the children go first, depth-first; a child
        // that fails is skipped and shows up only as this delete returning false.
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or a missing permission.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * @param recursive 为目录时是否连同内容一起删除
     */
    public static boolean delete(String path, boolean recursive) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A non-recursive delete fails on a non-empty directory.
        return recursive ? delete(file) : file.delete();
    }

    public static boolean deleteFile(File file) {
        // Unlike delete(File), this returns false for directories and missing files.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * 建好父目录；deleteExisting 为 true 时删掉已有的同名文件。
     */
    public static void prepareFile(String path, boolean deleteExisting) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure surfaces later, when the file itself is
            // created.
            parent.mkdirs();
        }
        if (deleteExisting && file.exists()) {
            // If path names a directory, its whole tree is removed.
            delete(file);
        }
    }

    /**
     * 创建空文件；overwrite 为 true 时先删除已有的文件。
     */
    public static boolean createFile(String path, boolean overwrite) {
        prepareFile(path, overwrite);
        File file = new File(path);
        // With overwrite false, an existing file or directory at path counts as success and is
        // left untouched.
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            DebugFlags.logError("FileUtils", e);
            return false;
        }
    }

    public static String getFileName(String path) {
        return getFileName(path, true);
    }

    public static String getFileName(String path, boolean withExtension) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        // Only '/' is treated as a separator; a path with none is taken whole as the name.
        String name = index >= 0 ? path.substring(index + 1) : path;
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            // dot > 0 keeps a name that starts with a dot whole: ".nomedia" stays ".nomedia",
            // while "song.mp3" becomes "song".
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    public static String getTitle(String path) {
        return getFileName(path, false);
    }

    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    public static String getNameNoSuffix(String name) {
        return getFileName(name, false);
    }

    public static String getFileTitle(String path) {
        return getFileName(path, false);
    }

    /**
     * 应用在外部存储上的私有目录，以 "/" 结尾。
     */
    public static String getAppRootPath() {
        Context context = ActivityTracker.getInstance().getApplication();
        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is then the fallback.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static String getRootPath() {
        return getAppRootPath();
    }

    public static String getRootDir() {
        return getAppRootPath();
    }

    public static String getStorageRoot() {
        return getAppRootPath();
    }

    /**
     * 所有已挂载存储卷的根目录，主存储在最前。
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // One entry per volume, primary first, such as
        // /storage/emulated/0/Android/data/<package>/files; an entry is null when its volume is
        // unavailable.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                // Cutting at "/Android/data/" yields the volume root, so that example becomes
                // /storage/emulated/0; index > 0 keeps the full path when the marker is missing.
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    path = path.substring(0, index);
                }
                // Duplicates are dropped while first-seen order is kept, so index 0 stays the
                // primary volume.
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        // When no volume is reported, the public external storage directory is used so the list is
        // never empty.
        if (paths.isEmpty()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    public static List<String> getExternalVolumePaths(Context context) {
        return getStoragePaths(context);
    }

    public static List<String> getStorageVolumes(Context context) {
        return getStoragePaths(context);
    }

    public static boolean isMountPoint(Context context, String path) {
        if (path == null) {
            return false;
        }
        // Only one trailing slash is stripped, since stored roots have none:
        // "/storage/emulated/0/" matches "/storage/emulated/0".
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return getStoragePaths(context).contains(p);
    }

    /**
     * 路径是否在主存储以外的卷（SD 卡）上。
     */
    public static boolean isOnSdCard(Context context, String path) {
        if (path == null) {
            return false;
        }
        List<String> paths = getStoragePaths(context);
        // Starting at 1 skips the primary volume. Appending '/' stops a prefix false match: root
        // /storage/1234 must not match /storage/12345/x.
        for (int i = 1; i < paths.size(); i++) {
            if (path.startsWith(paths.get(i) + "/") || path.equals(paths.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSdCardPath(Context context, String path) {
        return isOnSdCard(context, path);
    }

    public static boolean isSdCardPath(String path) {
        return isOnSdCard(ActivityTracker.getInstance().getApplication(), path);
    }

    /**
     * Space of the volume that holds the path.
     */
    public static StorageInfo getStorageInfo(String path) {
        StorageInfo info = new StorageInfo();
        File file = new File(path);
        // Both sizes are in bytes; File reports 0 when the path names no partition, so a bad path
        // gives zeros rather than an error.
        info.totalSize = file.getTotalSpace();
        info.availableSize = file.getUsableSpace();
        return info;
    }

    /**
     * Plain holder for getStorageInfo results, in bytes.
     */
    public static class StorageInfo {
        public long totalSize;
        public long availableSize;
    }
}
