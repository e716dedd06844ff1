package com.tormero.file.util;

import java.io.File;

/**
 * 由路径得到文件夹/文件对象
 */
public class FileHelper {

    /**
     * The folder or file at path, as an absolute File; null for an empty path.
     */
    public static File fromPath(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return new File(path).getAbsoluteFile();
    }
}
