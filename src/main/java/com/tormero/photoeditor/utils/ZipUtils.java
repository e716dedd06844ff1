/*
 * Extracts a zip archive into a folder. It writes every entry into a sibling "<folder>.tmp"
 * directory and, only once the whole archive has been read, deletes the old folder and renames the
 * temporary one into its place. The synchronized core method is wrapped by overloads that add a
 * completion callback or run on the shared BackgroundExecutor. ensureUnzipped and its aliases skip
 * the work when the destination already lists at least one file.
 */
package com.tormero.photoeditor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.lb.library.BackgroundExecutor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded resource packages (fonts, frames, templates, pictures) into their folder.
 * A package counts as unpacked when its folder exists and is not empty.
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    public interface UnzipCallback {
        default void onUnzipFinished() {
        }

        default void onFinished() {
        }
    }

    private ZipUtils() {
    }

    /** Unpacks zipPath into unzipPath; returns whether it worked. */
    public static synchronized boolean unzip(String zipPath, String unzipPath) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(unzipPath) || !new File(zipPath).isFile()) {
            return false;
        }
        File target = new File(unzipPath);
        File temp = new File(unzipPath + ".tmp");
        // Clears leftovers of an interrupted earlier run, so stale files cannot reach the result.
        deleteRecursively(temp);
        if (!temp.mkdirs()) {
            return false;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling such as "fonts.tmpx/a" from passing the
            // prefix test against "fonts.tmp"; entries resolving outside, like "../x", are skipped
            // below.
            String base = temp.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(temp, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one file.
                    while ((len = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zipPath, e);
            // A partial extraction is discarded, and the existing destination folder stays
            // untouched.
            deleteRecursively(temp);
            return false;
        }
        // The old folder is removed only after a complete read; the result is whatever renameTo
        // reports.
        deleteRecursively(target);
        return temp.renameTo(target);
    }

    public static void unzip(String zipPath, String unzipPath, UnzipCallback callback) {
        // The boolean result is dropped, so the callback fires after a failure too.
        unzip(zipPath, unzipPath);
        notifyFinished(callback);
    }

    public static void unzipWithCallback(String zipPath, String unzipPath, UnzipCallback callback) {
        unzip(zipPath, unzipPath, callback);
    }

    /** Unpacks on a background thread. */
    public static void unzipAsync(String zipPath, String unzipPath) {
        unzipAsync(zipPath, unzipPath, null);
    }

    public static void unzipAsync(final String zipPath, final String unzipPath, final UnzipCallback callback) {
        // The callback, if any, runs on the executor's thread, not the caller's.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                unzip(zipPath, unzipPath, callback);
            }
        });
    }

    public static boolean isUnzipped(String zipPath, String unzipPath) {
        if (TextUtils.isEmpty(unzipPath)) {
            return false;
        }
        // zipPath is not read here; a missing, non-directory or empty folder counts as not
        // unzipped, since list then gives null or no names.
        String[] files = new File(unzipPath).list();
        return files != null && files.length > 0;
    }

    public static boolean isUnzipValid(String zipPath, String unzipPath) {
        return isUnzipped(zipPath, unzipPath);
    }

    /** Unpacks the package unless it is unpacked already; returns whether it is unpacked now. */
    public static boolean ensureUnzipped(String zipPath, String unzipPath) {
        return isUnzipped(zipPath, unzipPath) || unzip(zipPath, unzipPath);
    }

    public static boolean unzipIfNeeded(String zipPath, String unzipPath) {
        return ensureUnzipped(zipPath, unzipPath);
    }

    public static boolean tryUnzip(String zipPath, String unzipPath) {
        return ensureUnzipped(zipPath, unzipPath);
    }

    private static void notifyFinished(UnzipCallback callback) {
        if (callback != null) {
            callback.onUnzipFinished();
            callback.onFinished();
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion there
        // before delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
