/*
 * Shared file-writing helpers for the storage classes. canWriteFile decides writability in two
 * stages: first a create-and-delete probe for missing paths, then, before Android 11 and only
 * under the storage root, a separate probe file in the target directory. The write helpers report
 * failures by logging and, where they return a value, by false rather than by throwing.
 */
package com.tormero.camera.model.storage;

import android.util.Log;

import com.lb.library.VersionUtil;
import com.tormero.camera.model.storage.writer.DataWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractStorage {


    public static boolean canWriteFile(File file) {

        // An existing file relies on File.canWrite. A missing file is probed by creating its
        // parent directories and then creating and deleting the file itself.
        boolean canWrite = (file.exists() && file.canWrite());
        if (!canWrite && !file.exists()) {
            try {
                if (!file.isDirectory()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    canWrite = file.createNewFile() && file.delete();
                } else {
                    canWrite = file.mkdirs() && file.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // From Android 11 on, that first result is final and the probe below is skipped.
        if (VersionUtil.isAndroid11OrLater()) {
            return canWrite;
        }

        // Under the storage root, probe writability with a temporary file
        if (ExternalStorage.isUnderStorageRoot(file)) {
            try {
                // The probe goes in the directory itself, or in the parent for a file. If the
                // probe already exists, the result is only whether it could be deleted, and any
                // exception gives false.
                File test = new File((file.isDirectory() ? file.getAbsolutePath() : file.getParent())
                        + File.separator
                        + ".temp-check");
                if (!test.exists()) {
                    boolean created;
                    try {
                        created = test.createNewFile();
                    } catch (Exception e) {
                        // If creating the probe as a file throws, a directory of that name is
                        // tried instead.
                        created = test.mkdirs();
                    }

                    return created && test.delete();
                } else {
                    return test.delete();
                }
            } catch (Exception e) {
                return false;
            }
        }

        return canWrite;
    }

    protected void writeBytes(String path, byte[] data) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the stream whether or not the write succeeds; a failing close is logged but still
     * returns true.
     */
    protected boolean writeToStream(OutputStream os, byte[] data) {
        try {
            os.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * A writer receives the target path, and any exception it throws gives false. With no writer,
     * writeBytes logs its own errors, so this returns true.
     */
    protected boolean writeWithCallback(String targetPath, byte[] data, DataWriter writer) {
        if (writer != null) {
            try {
                writer.write(data, targetPath);
            } catch (Exception e) {
                Log.e("AbstractSDcard", "Failed to write data", e);
                return false;
            }
        } else {
            writeBytes(targetPath, data);
        }
        return true;
    }
}
