package com.tormero.camera.model.storage;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.text.TextUtils;

import com.lb.library.FileUtils;
import com.tormero.camera.model.storage.writer.DataWriter;
import com.tormero.camera.utils.FuDataPreferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Where taken photos and videos are saved: the "storage_path" setting (default DCIM/Camera), or
 * DCIM/Camera on the SD card while "save_sd" is on. Files on the SD card are written through the
 * granted document tree when plain file access is refused.
 */
public class CameraStorage {
    /**
     * Canonical root of the SD card, the root of the granted document tree; null without a card.
     */
    public static String rootPath;
    /**
     * Root of the SD card as the system lists it; null without a card.
     */
    public static String sdcardPath;

    private static ExternalStorage sExternalStorage;
    private static final FileMover sFileMover = new FileMover();

    private CameraStorage() {
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        List<String> paths = FileUtils.getStoragePaths(app);
        sdcardPath = paths.size() > 1 ? paths.get(1) : null;
        rootPath = null;
        if (sdcardPath != null) {
            try {
                rootPath = new File(sdcardPath).getCanonicalPath();
            } catch (IOException e) {
                rootPath = sdcardPath;
            }
        }
        ExternalStorage storage = new ExternalStorage(app);
        for (UriPermission permission : app.getContentResolver().getPersistedUriPermissions()) {
            storage.setTreeId(permission.getUri().toString());
        }
        sExternalStorage = storage;
    }

    private static boolean useSdcard() {
        return !TextUtils.isEmpty(sdcardPath) && FuDataPreferences.getInstance().getBoolean("save_sd", false);
    }

    /**
     * The folder taken photos and videos go to.
     */
    public static String getRootPath() {
        if (useSdcard()) {
            return sdcardPath + "/DCIM/Camera";
        }
        return FuDataPreferences.getInstance().getString("storage_path", FuDataPreferences.defaultKey);
    }

    public static String getSavePath() {
        return getRootPath();
    }

    /**
     * The save folder, created when missing.
     */
    public static String getStoragePath() {
        String path = getRootPath();
        File dir = new File(path);
        if (!dir.exists() && AbstractStorage.canWriteFile(dir)) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * The default camera folder.
     */
    public static String getCameraPath() {
        return CameraConfig.getDefaultKey();
    }

    /**
     * A tree grant is valid when it is the root of the SD card; it is then used for writing.
     */
    public static boolean isValidSdcardUri(Uri uri) {
        if (uri == null || TextUtils.isEmpty(sdcardPath) || sExternalStorage == null) {
            return false;
        }
        String text = uri.toString();
        String prefix = sExternalStorage.getTreeUriPrefix();
        String volume = new File(sdcardPath).getName();
        if (!text.equals(prefix + volume + "%3A")) {
            return false;
        }
        sExternalStorage.setTreeId(text);
        return true;
    }

    public static boolean isSdcardWritable() {
        if (TextUtils.isEmpty(sdcardPath)) {
            return false;
        }
        File dir = new File(sdcardPath + "/DCIM/Camera");
        return AbstractStorage.canWriteFile(dir)
                || (sExternalStorage != null && sExternalStorage.isDocumentWritable(dir));
    }

    private static boolean needsDocument(File file) {
        return sExternalStorage != null && ExternalStorage.isUnderStorageRoot(file)
                && !AbstractStorage.canWriteFile(file.getParentFile());
    }

    /**
     * Copies src to dst, through the document tree when dst is on a card that refuses plain
     * writes; with deleteSource the source is removed after a good copy.
     */
    public static boolean copyFile(String src, String dst, boolean deleteSource) {
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !needsDocument(target)) {
            parent.mkdirs();
        }
        ExternalStorage storage = sExternalStorage;
        boolean copied = storage != null && storage.copyDirectory(null, null, src, dst, false);
        if (copied && deleteSource) {
            new File(src).delete();
        }
        return copied;
    }

    /**
     * Writes the bytes through the writer (or as they are without one).
     */
    public static boolean writeData(String path, byte[] data, DataWriter writer) {
        File file = new File(path);
        if (needsDocument(file)) {
            return sExternalStorage.saveData(path, data, writer);
        }
        return sFileMover.saveBytes(path, data, writer);
    }

    public static boolean writeJpeg(String path, byte[] data, DataWriter writer) {
        return writeData(path, data, writer);
    }
}
