/*
 * Relocates files and writes byte arrays to paths. moveFile tries File.renameTo first. When that
 * fails, Android O and later use Files.move with replacement; older versions copy bytes instead,
 * walking directories recursively when cut is set and copying one file otherwise. saveBytes
 * creates the parent directories and then hands off to the shared writeWithCallback.
 */
package com.tormero.camera.model.storage;

import android.os.Build;

import com.tormero.camera.model.storage.writer.DataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileMover extends AbstractStorage {

    private void ensureParentDirectory(String path) {
        // Creates the missing directories above path so the write that follows can open the file.
        File parent = new File(path).getParentFile();
        if (!parent.exists()) parent.mkdirs();
    }

    // Renames the file; when that fails, falls back to Files.move or a byte copy.
    public boolean moveFile(File oldFile, File newFile, String oldPath, String newPath, boolean cut) throws IOException {
        try {
            boolean canRename = oldFile.renameTo(newFile);
            // A failed rename is turned into an exception so that every fallback runs from the
            // same catch block.
            if (!canRename) {
                throw new Exception();
            } else {
                return true;
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path old = oldFile.toPath();
                // Replaces an existing target. IOExceptions from Files.move propagate to the
                // caller, and the result is whether the returned path exists.
                Path toReturn = Files.move(old, newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                boolean exists = toReturn.toFile().exists();
                return exists;
            }
            // 如果是文件夹
            if (cut) {
                // Directory mode creates newPath and copies each plain file in 1024-byte chunks.
                // It recurses into subdirectories and returns false as soon as a recursive call
                // does.
                new File(newPath).mkdirs();
                String[] file = new File(oldPath).list();
                File temp;
                for (int i = 0; i < file.length; i++) {
                    // Avoids a doubled separator when oldPath already ends with one.
                    if (oldPath.endsWith(File.separator)) {
                        temp = new File(oldPath + file[i]);
                    } else {
                        temp = new File(oldPath + File.separator + file[i]);
                    }
                    // 如果是文件则复制
                    if (temp.isFile()) {
                        FileInputStream input = new FileInputStream(temp);
                        try {
                            FileOutputStream output = new FileOutputStream(newPath + "/" +
                                    (temp.getName()).toString());
                            try {
                                byte[] b = new byte[1024];
                                int len;
                                while ((len = input.read(b)) != -1) {
                                    output.write(b, 0, len);
                                }
                                output.flush();
                            } finally {
                                output.close();
                            }
                        } finally {
                            input.close();
                        }
                    }
                    // 如果是子文件夹移动
                    if (temp.isDirectory()) {
                        // The recursive call first retries renaming oldFile to newFile before
                        // falling back to copying the subdirectory.
                        if (!moveFile(oldFile, newFile, oldPath + File.separator + file[i], newPath + File.separator + file[i], true)) {
                            return false;
                        }
                    }
                }
            } else {// 如果是文件则复制
                // Single-file mode creates the parent directories and the target at newPath before
                // copying; a missing source returns false.
                File file = new File(oldPath);
                if (file.exists()) {
                    InputStream input = new FileInputStream(oldPath);
                    try {
                        newFile = new File(newPath);
                        newFile.getParentFile().mkdirs();
                        newFile.createNewFile();
                        FileOutputStream output = new FileOutputStream(newFile);
                        try {
                            byte[] bytes = new byte[1024];
                            int len;
                            while ((len = input.read(bytes)) != -1) {
                                output.write(bytes, 0, len);
                            }
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                    return true;
                }
                return false;
            }
            // Reached when the directory walk finishes without a failed recursive call.
            return true;
        }
    }

    public boolean saveBytes(String newPath, byte[] data, DataWriter writer) {
        // Ensures the parent exists, then writes through the given writer or directly.
        ensureParentDirectory(newPath);
        return writeWithCallback(newPath, data, writer);
    }
}
