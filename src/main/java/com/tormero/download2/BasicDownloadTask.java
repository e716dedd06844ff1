/*
 * Downloads one URL with HttpURLConnection into a .tmp file beside the save path, then renames it
 * into place. The config's priority picks the path: 0 resumes from the temp file's length with a
 * Range header, and 2 ignores a file already present. Socket timeouts retry while the config's
 * mode allows it. The one-time flag is read before each attempt, after connecting and after each
 * chunk, and the method returns 3 when it is done. It returns 0 once the file is in place and 1
 * otherwise.
 */
package com.tormero.download2;

import android.os.SystemClock;
import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.OneTimeFlag;
import com.lb.library.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class BasicDownloadTask implements DownloadWorker {

    @Override
    public int execute(TaskConfig config, OneTimeFlag flag, ProgressListener listener) {
        String httpUrl = config.getUrl();
        String filePath = config.getSavePath();
        int strategy = config.getPriority();
        long delayMillis = config.getDelayMillis();
        int connectTimeout = config.getTimeout();
        int readTimeout = config.getReadTimeout();
        int retryCount = config.getMode();

        File destFile = new File(filePath);
        File tempFile = new File(filePath + ".tmp");

        boolean success = false;
        boolean shouldRetry;

        do {
            if (flag.isDone()) return 3;

            shouldRetry = false;
            InputStream inputStream = null;
            RandomAccessFile raf = null;
            HttpURLConnection connection = null;

            try {
                // 目标文件已存在时直接视为下载完成
                if (strategy != 2 && destFile.exists() && destFile.length() > 0) {
                    long finalSize = destFile.length();
                    listener.onProgress(httpUrl, finalSize, finalSize);
                    return 0;
                }

                // Progress callbacks still report the unmapped httpUrl, so listeners see the same
                // identifier whichever server is used.
                String url = httpUrl;
                if (config.getPolicy() != null) {
                    url = config.getPolicy().mapFileName(httpUrl);
                }
                // 调试时提示当前使用的下载服务器
                if (config.isSilent()) {
                    if (com.lb.library.DebugFlags.DEBUG_ENABLED) {
                        ToastUtils.showShort(com.lb.library.ActivityTracker.getInstance().getApplication(), url.contains("samplecdn") ? "当前使用的是cdn服务器" : "当前使用的是OSS服务器, 请切换到cdn服务器");
                    }
                }

                URL u = new URL(url.replace(" ", "%20"));
                connection = (HttpURLConnection) u.openConnection();

                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);

                long start;
                // Nonzero strategies always start at byte 0. Strategy 0 asks to continue after the
                // bytes already kept, so a 4096-byte temp file sends bytes=4096-.
                if (strategy != 0) {
                    start = 0;
                } else {
                    start = tempFile.length();
                    connection.setRequestProperty("range", "bytes=" + start + "-");
                }

                connection.connect();

                if (flag.isDone()) return 3;

                String contentType = connection.getContentType();
                // Only an exact text/html content type counts as failure; a value with parameters
                // such as a charset does not match.
                if ("text/html".equals(contentType)) {
                    return 1;
                }

                // Any answer other than 206 to a range request carries the whole file, so writing
                // restarts at 0.
                if (start > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    start = 0;
                }

                FileUtils.prepareFile(tempFile.getAbsolutePath(), strategy != 0);
                inputStream = connection.getInputStream();
                // The total is the body length plus the bytes kept: 4096 kept and a 10000-byte
                // partial body give 14096.
                long contentLength = connection.getContentLength() + start;
                if (DebugFlags.LOG_ENABLED) {
                    int responseCode = connection.getResponseCode();
                    Log.e("BasicDownloadTask", "httpUrl:" + httpUrl + " responseCode:" + responseCode + " contentType:" + contentType + " originalSize:" + start + " totalSize:" + contentLength);
                }
                raf = new RandomAccessFile(tempFile, "rw");
                // Truncating to start drops stale bytes past the resume point, and it empties the
                // file when start fell back to 0.
                raf.setLength(start);
                raf.seek(start);

                // Only this first call passes the absolute offset; calls inside the loop pass each
                // chunk's length.
                listener.onProgress(httpUrl, start, contentLength);

                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    // The chunk is written before the flag check, so a stopped download keeps its
                    // bytes in the temp file for strategy 0 to resume from.
                    if (flag.isDone()) break;
                    listener.onProgress(httpUrl, len, contentLength);
                    if (DebugFlags.DEBUG_ENABLED && delayMillis > 0) {
                        SystemClock.sleep(delayMillis);
                    }
                }
                if (flag.isDone()) {
                    return 3;
                }

                success = true;
            } catch (SocketTimeoutException e) {
                // The check comes before the decrement, so mode 2 allows three attempts and mode 0
                // allows only one. Any other exception ends the loop with success still false.
                shouldRetry = retryCount > 0;
                retryCount--;
                DebugFlags.logError("DownloadTask", e);
            } catch (Exception e) {
                if (DebugFlags.LOG_ENABLED) {
                    Log.e("DownloadTask", "download :" + e.getMessage());
                }
                DebugFlags.logError("DownloadTask", e);
            } finally {
                // Runs on every exit, including the early returns inside try, so the streams and
                // connection are released before any result.
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(raf);
                IoUtils.disconnect(connection);
            }

        } while (shouldRetry);

        if (success) {
            return renameAndFinish(config, tempFile, destFile);
        }
        return 1;
    }

    /**
     * Subclasses may override this final step. A failed renameTo gives 1 and leaves the temp file
     * where it is.
     */
    protected int renameAndFinish(TaskConfig config, File tempFile, File destFile) {
        FileUtils.prepareFile(destFile.getAbsolutePath(), true);
        return tempFile.renameTo(destFile) ? 0 : 1;
    }
}
