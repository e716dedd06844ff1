package com.tormero.file.util;

import java.io.File;

/**
 * 文件名与文件夹路径工具
 */
public class FileUtils {

    /**
     * The folder path in the form the media store and the albums use: absolute, without a
     * trailing separator.
     */
    public static String getFolderPath(String path) {
        return path == null ? null : new File(path).getAbsolutePath();
    }

    public static int getBucketId(String folderPath) {
        return (int) FilePathUtil.getBucketId(folderPath);
    }

    /**
     * 路径最后一段，如 /a/b/c.jpg -> c.jpg
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }
}
