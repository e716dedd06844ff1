package com.tormero.file.util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

/**
 * 路径与媒体库bucket字段的换算
 */
public class FilePathUtil {

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    public static String getDisplayName(String path) {
        return FileUtils.getFileName(path);
    }

    /**
     * MediaStore's bucket id of a folder: the hash of its lower-cased path.
     */
    public static long getBucketId(String folderPath) {
        if (folderPath == null) {
            return 0;
        }
        return new File(folderPath).getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * The name of the folder that holds path.
     */
    public static String getBucketName(String path) {
        String parent = getParentPath(path);
        return parent == null ? null : new File(parent).getName();
    }

    /**
     * Where a trashed file goes: a hidden ".recycle" folder in Movies (media type 3, video) or
     * Pictures (any other type) of the primary storage, under the file's own name.
     */
    public static String getTrashPath(Context context, String path, int mediaType) {
        String folder = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File dir = new File(StorageVolumes.getPrimaryVolumePath(context), folder + "/.recycle");
        return PathUtil.uniquePath(new File(dir, new File(path).getName()));
    }

    /**
     * Where a trashed file goes back to: its original path, or the trash file's name in DCIM when
     * none was kept; a name taken meanwhile gets " (n)".
     */
    public static String getRestorePath(String trashPath, String originalPath) {
        if (originalPath == null || originalPath.isEmpty()) {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            return PathUtil.uniquePath(new File(dcim, new File(trashPath).getName()));
        }
        return PathUtil.uniquePath(new File(originalPath));
    }

    /**
     * The path to show for an item kept at title: its source path when it has one.
     */
    public static String buildDisplayPath(String title, String sourcePath) {
        return sourcePath == null || sourcePath.isEmpty() ? title : sourcePath;
    }
}
