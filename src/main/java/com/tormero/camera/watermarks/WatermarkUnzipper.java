/*
 * Extracts a zip archive into a directory on the IO executor, then reports back on the main
 * thread. unzipAsync schedules the work. extractZip walks the entries with a ZipInputStream and
 * reads each entry's bytes through a ZipFile opened on the same archive. The listener is posted
 * once extraction returns. extractZip is synchronized on the class, so extractions run one at a
 * time. It catches every exception itself, so the callback is posted whether or not extraction
 * succeeded.
 */
package com.tormero.camera.watermarks;

import android.text.TextUtils;

import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;
import com.tormero.camera.activity.camera.adapter.WatermarkItemAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 解压缩：需要解压的文件，解压路径（属于复制操作）
 */
public class WatermarkUnzipper {

    public static void unzipAsync(final String zipPath, final String targetDir,
                                  final WatermarkItemAdapter.WatermarkItemSelectListener listener, final int position) {
        // Empty paths return at once, with no background work and no callback to the listener.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetDir)) {
            return;
        }
        BackgroundExecutor.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                extractZip(zipPath, targetDir);
                MainThreadRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // position is passed back unchanged, so the caller can match the result to
                        // the item that asked for it.
                        listener.unziped(zipPath, position);
                    }
                });
            }
        });
    }

    /**
     * 解压缩一个文件
     *
     * @param zipPath     需要解压的文件
     * @param zipFilePath 解压路径
     */
    private synchronized static void extractZip(String zipPath, String zipFilePath) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(zipFilePath)) {
            return;
        }
        try {
            final File targetDir = new File(zipFilePath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            // The trailing separator stops the prefix check below from accepting sibling folders
            // that only share the name; for example, with target /a/wm, the path /a/wm2/x would
            // otherwise pass.
            final String targetPath = targetDir.getCanonicalPath() + File.separator;
            File f = new File(zipPath);
            if (!f.exists()) {
                return;
            }
            ZipFile zipFile = new ZipFile(f);
            ZipInputStream zipin = null;
            try {
                zipin = new ZipInputStream(new FileInputStream(f));
                ZipEntry ze;
                while ((ze = zipin.getNextEntry()) != null) {
                    String name = ze.getName();
                    // The canonical form resolves ".." parts, so an entry named ../x ends up
                    // outside targetPath and is skipped.
                    final File outFile = new File(zipFilePath, name);

                    // skip entries that would land outside the target directory
                    if (!(outFile.getCanonicalPath().startsWith(targetPath))) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }

                    byte[] buffer = new byte[1024];
                    // Parent folders are created because a file entry can come before its
                    // directory entry, or without one.
                    outFile.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(outFile);
                    InputStream is = null;
                    try {
                        is = zipFile.getInputStream(ze);
                        int leng;
                        while ((leng = is.read(buffer)) != -1) {
                            os.write(buffer, 0, leng);
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        os.close();
                    }
                }
            } finally {
                if (zipin != null) {
                    zipin.close();
                }
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
