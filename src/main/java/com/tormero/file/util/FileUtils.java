package com.tormero.file.util;

/**
 * 文件名工具
 */
public class FileUtils {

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
