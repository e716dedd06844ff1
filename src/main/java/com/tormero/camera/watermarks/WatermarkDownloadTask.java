/*
 * Downloads one file to a target path through HttpLoader, resuming into a temp file. configure
 * sends a Range header for the bytes the temp file already holds, and saveResponse appends the
 * body to it. When the temp file holds data, saveResponse renames it over the target. The result
 * is TRUE on a successful rename, FALSE on an I/O error, empty file or failed rename, and null
 * when the request itself fails.
 */
package com.tormero.camera.watermarks;

import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.http.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

class WatermarkDownloadTask implements HttpRequest {

    private final String url;
    private final String targetPath;
    private final File tempFile;
    private final String version;

    WatermarkDownloadTask(String url, String targetPath, String version) {
        this.url = url;
        this.targetPath = targetPath;
        this.version = version;
        // The temp name carries the version: target ".../camera_ar_version_v1.xml" with version
        // "2005" uses ".../camera_ar_version_v1.xml-2005.tmp", so a partial file from another
        // version is never resumed.
        this.tempFile = new File(targetPath + "-" + version + ".tmp");
    }

    @Override
    public void prepare() {

    }

    @Override
    public void configure(HttpURLConnection connection) {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        long current = tempFile.length();
        // With 4096 bytes already saved the header is "bytes=4096-", asking the server only for
        // the rest.
        if (current > 0) {
            connection.setRequestProperty("range", "bytes=" + current + "-");
        }
    }

    @Override
    public Object onError(Exception exception) {
        return onException(exception);
    }

    public Boolean onException(Exception exception) {
        return null;
    }

    @Override
    public Object parseResponse(String contentEncoding, HttpURLConnection connection) {
        return saveResponse(contentEncoding, connection);
    }

    public Boolean saveResponse(String contentEncoding, HttpURLConnection connection) {
        InputStream stream = null;
        RandomAccessFile output = null;
        try {
            // Any status other than 206 Partial Content is taken as a full body, so the old temp
            // file is passed to FileUtils.delete and writing restarts at offset 0 instead of
            // appending to stale bytes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                FileUtils.delete(tempFile.getAbsolutePath(), false);
            }
            stream = connection.getInputStream();
            output = new RandomAccessFile(tempFile, "rw");
            // Seeking to the current length makes a 206 body continue the partial file; after the
            // delete the length is 0.
            output.seek(tempFile.length());
            byte[] bytes = new byte[8192];
            int num;
            while ((num = stream.read(bytes)) != -1) {
                output.write(bytes, 0, num);
            }
        } catch (IOException e) {
            DebugFlags.logError(getClass().getSimpleName(), e);
            // The temp file is left as it is, so the next attempt sends a Range for what was
            // already written.
            return false;
        } finally {
            IoUtils.close(stream);
            IoUtils.close(output);
        }

        File file = new File(targetPath);
        // An empty temp file counts as failure; otherwise the existing target is removed first so
        // renameTo can put the new file in its place.
        if (tempFile.length() > 0) {
            if (file.exists()) file.delete();
            return tempFile.renameTo(file);
        }
        return false;
    }

    @Override
    public Object getCachedResult() {
        return getDefaultResult();
    }

    @Override
    public String getUrl() {
        return url;
    }

    public Boolean getDefaultResult() {
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean shouldRetry() {
        return false;
    }
}
