/*
 * Downloads the sticker config XML into a temporary file beside the target, then renames it onto
 * the target path once bytes have been written. The temp file name includes the version, so an
 * interrupted download of one version can be resumed by a later attempt for the same version.
 * configure asks for the remaining bytes with a Range header, and parseResponse appends or
 * restarts depending on whether the server answered 206. The result is true after a successful
 * rename, false after an I/O error, an empty file or a failed rename, and null from onError.
 */
package com.tormero.face.sticker;

import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.http.HttpRequest;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

class ConfigXmlDownloader implements HttpRequest<Boolean> {
    private final File tempFile;
    private final String url;
    private final String targetPath;
    private final String version;

    ConfigXmlDownloader(String url, String targetPath, String version) {
        this.url = url;
        this.targetPath = targetPath;
        this.version = version;
        // For target a/cfg.xml and version v5 the temp file is a/cfg.xml-v5.tmp, so a new version
        // starts its own file instead of appending to an older one.
        this.tempFile = new File(targetPath + "-" + version + ".tmp");
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void configure(HttpURLConnection connection) {
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);

        // resume a partially downloaded temp file
        long length = this.tempFile.length();
        if (length > 0L) {
            // With 1000 bytes already on disk this requests "bytes=1000-", the remainder of the
            // file.
            connection.setRequestProperty("range", "bytes=" + length + "-");
        }

    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public Boolean onError(Exception e) {
        return null;
    }

    @Override
    public Boolean getCachedResult() {
        return null;
    }

    @Override
    public Boolean parseResponse(String url, HttpURLConnection connection) {
        FileUtils.createFile(this.tempFile.getAbsolutePath(), false);

        InputStream in = null;
        RandomAccessFile raf = null;

        try {
            try {
                in = connection.getInputStream();
                raf = new RandomAccessFile(this.tempFile, "rw");
                // Appends after the existing bytes so resumed data continues the partial file. A
                // full response replaces them.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    raf.setLength(0L);
                }
                // After a reset the length is 0 and writing starts at the beginning; otherwise it
                // continues at the old end.
                raf.seek(this.tempFile.length());
                byte[] buffer = new byte[8192];

                int len;
                do {
                    len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }

                    raf.write(buffer, 0, len);
                } while (true);
            } catch (IOException e) {
                DebugFlags.logError(this.getClass().getSimpleName(), e);
                return false;
            }
        } finally {
            IoUtils.closeQuietly((Closeable) in);
            IoUtils.closeQuietly(raf);
        }

        File target = new File(targetPath);
        // An empty temp file means nothing arrived, so the existing target is left untouched.
        if (tempFile.length() > 0) {
            if (target.exists()) {
                // The old target is deleted before the rename, so if the rename then fails, no
                // config file remains at the target path.
                target.delete();
            }

            return this.tempFile.renameTo(target);
        } else {
            return false;
        }
    }

    @Override
    public void finish() {
    }
}
