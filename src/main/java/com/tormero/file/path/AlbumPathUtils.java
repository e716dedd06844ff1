package com.tormero.file.path;

import java.io.File;

/**
 * 相册文件夹路径
 */
public class AlbumPathUtils {

    /**
     * The album folder that savePath (a folder, with or without a trailing separator) stands for.
     */
    public static String getAlbumDir(String savePath) {
        return savePath == null ? null : new File(savePath).getAbsolutePath();
    }
}
