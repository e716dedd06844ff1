/*
 * Stream helpers built around copy, which pumps bytes in 8 KB blocks with optional progress
 * reports and cancellation. The readString overloads copy into memory, decode, and close the
 * stream they read. writeString writes UTF-8 and closes its own stream. Errors are logged through
 * DebugFlags and reported as null or false.
 */
package com.lb.library;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * 流的读写与关闭。读取失败时返回 null，不抛出异常。
 */
public class IoUtils {

    /**
     * Receives the running total of bytes written, not the size of each block.
     */
    public interface ProgressListener {
        void onProgress(long copied);
    }

    /**
     * Any exception from close, runtime ones included, is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 把 in 复制到 out，不关闭两个流。
     *
     * @param listener 每写一块回调一次已复制的字节数，可为 null
     * @param cancel   被设置后停止复制，可为 null
     * @return 全部复制完时为 true
     */
    public static boolean copy(InputStream in, OutputStream out, ProgressListener listener, OneTimeFlag cancel) {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int len;
        try {
            // Cancellation is checked after each read and before that block is written, so once
            // cancelled at most one block is read but never written; a blocked read is not
            // interrupted.
            while ((len = in.read(buffer)) != -1) {
                if (cancel != null && cancel.isDone()) {
                    return false;
                }
                out.write(buffer, 0, len);
                // copied is a long, so totals beyond 2 GB do not overflow.
                copied += len;
                if (listener != null) {
                    listener.onProgress(copied);
                }
            }
            // Only a completed copy is flushed.
            out.flush();
            return true;
        } catch (IOException e) {
            DebugFlags.logError("IoUtils", e);
            return false;
        }
    }

    public static boolean copyStream(InputStream in, OutputStream out, ProgressListener listener, OneTimeFlag cancel) {
        return copy(in, out, listener, cancel);
    }

    /**
     * 读完并关闭 stream。
     */
    public static String readString(InputStream stream, String charset) {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // copy has already logged a failure.
            if (!copy(stream, out, null, null)) {
                return null;
            }
            // A null charset decodes as UTF-8; an unknown charset name throws
            // UnsupportedEncodingException, an IOException caught below.
            return charset == null ? out.toString(StandardCharsets.UTF_8.name()) : out.toString(charset);
        } catch (IOException e) {
            DebugFlags.logError("IoUtils", e);
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    public static String readString(InputStream stream) {
        return readString(stream, "UTF-8");
    }

    public static String readText(InputStream stream) {
        return readString(stream, "UTF-8");
    }

    public static String readString(File file) {
        try {
            // A missing or unreadable file throws FileNotFoundException here; once the stream is
            // open, readString closes it.
            return readString(new FileInputStream(file), "UTF-8");
        } catch (IOException e) {
            DebugFlags.logError("IoUtils", e);
            return null;
        }
    }

    public static String readAsset(Context context, String name) {
        try {
            // The name is relative to the assets folder; AssetManager.open throws IOException when
            // the asset is missing.
            return readString(context.getAssets().open(name), "UTF-8");
        } catch (IOException e) {
            DebugFlags.logError("IoUtils", e);
            return null;
        }
    }

    public static boolean writeString(String content, File file) {
        if (content == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file and throws when the parent directory is
            // missing.
            out = new FileOutputStream(file);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            DebugFlags.logError("IoUtils", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }
}
