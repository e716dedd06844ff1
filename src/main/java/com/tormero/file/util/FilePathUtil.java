package com.tormero.file.util;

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
}
