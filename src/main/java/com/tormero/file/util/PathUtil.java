package com.tormero.file.util;

import java.io.File;

/**
 * 目标路径的推导：移动/复制到相册、重命名
 */
public class PathUtil {

    /**
     * The path the file at path gets inside dirPath; a name already taken there gets " (n)"
     * before its extension.
     */
    public static String getPathInDir(String path, String dirPath) {
        return uniquePath(new File(dirPath, new File(path).getName()));
    }

    public static int getBucketId(String folderPath) {
        return (int) FilePathUtil.getBucketId(folderPath);
    }

    /**
     * The file name without its extension, or null for an empty path.
     */
    public static String getTitle(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The path with its name replaced by name, keeping folder and extension.
     */
    public static String getRenamedPath(String path, String name) {
        File file = new File(path);
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        String extension = dot > 0 ? fileName.substring(dot) : "";
        return new File(file.getParentFile(), name + extension).getPath();
    }

    static String uniquePath(File file) {
        if (!file.exists()) {
            return file.getPath();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File candidate;
        int index = 1;
        do {
            candidate = new File(file.getParentFile(), base + " (" + index++ + ")" + extension);
        } while (candidate.exists());
        return candidate.getPath();
    }
}
