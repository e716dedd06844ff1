package com.tormero.file.util;

import android.content.Context;

import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.FileOperationTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 直接通过文件路径移动/删除文件，过程中响应任务的暂停与取消
 */
public class FileTransferUtils {

    /**
     * Moves source to dest (renaming when possible, copying then deleting otherwise). With isMedia
     * the media row of the old path is removed as well. Returns dest's path, or null when the move
     * failed or the task was cancelled.
     */
    public static String transferFile(Context context, File source, File dest, boolean isMedia, FileOperationTask task) {
        if (!source.exists()) {
            return null;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!source.renameTo(dest)) {
            if (!copy(source, dest, task)) {
                dest.delete();
                return null;
            }
            if (!source.delete()) {
                return null;
            }
        }
        if (isMedia) {
            MediaManager.getInstance().deleteMedia(source.getAbsolutePath());
        }
        return dest.getAbsolutePath();
    }

    /**
     * Copies source to dest, making dest's folder. Returns dest's path, or null when the copy
     * failed or the task was cancelled (nothing is left at dest then).
     */
    public static String copyFile(File source, File dest, FileOperationTask task) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!source.isFile() || !copy(source, dest, task)) {
            dest.delete();
            return null;
        }
        return dest.getAbsolutePath();
    }

    /**
     * Deletes path (a folder with its content) when it can be written. True once it no longer
     * exists; false when it is read-only, could not be removed or the task was cancelled.
     */
    public static boolean hasWriteAccess(String path, FileOperationTask task) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return delete(file, task) && !file.exists();
    }

    private static boolean delete(File file, FileOperationTask task) {
        if (FileOperationTask.isTaskCancelled(task)) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!delete(child, task)) {
                        return false;
                    }
                }
            }
        } else if (!file.canWrite()) {
            return false;
        }
        return file.delete();
    }

    private static boolean copy(File source, File dest, FileOperationTask task) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (FileOperationTask.isTaskCancelled(task)) {
                    return false;
                }
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
