/*
 * Deletes a file or a whole directory tree through FileUtils.delete(File).
 */
package com.lb.library;

import java.io.File;

public class FileHelper {

    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }
}
