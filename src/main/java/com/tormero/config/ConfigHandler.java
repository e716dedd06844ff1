/*
 * Reads one item of type T from three places, the bundled assets, a local file and an HTTP URL,
 * all through the one parser loadFromStream. A download is buffered fully in memory and parsed
 * first, so a cancelled or unparsable response is never written. Parsed config data is saved at
 * once, while parsed version data waits in onlineVersion until release(). Each disk write goes to
 * a temporary file, which is then renamed over the local path.
 */
package com.tormero.config;

import android.content.Context;

import com.lb.library.ActivityTracker;
import com.lb.library.OneTimeFlag;
import com.lb.library.http.HttpLoader;
import com.lb.library.http.ResponseParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A VersionHandler for one file that ships in the assets under getConfigFileName(), is kept on
 * disk at getLocalPath() and is served at getRemotePath(). Subclasses only parse the stream.
 * Config data fetched online replaces the local file at once. A version fetched online is held
 * until the loader calls release(), which writes it to the local path.
 */
public abstract class ConfigHandler<T> implements VersionHandler<T> {
    /**
     * Raw bytes of the last version download that have not been saved yet. release reads and
     * clears them under the same lock, so one download is saved at most once.
     */
    private byte[] onlineVersion;

    protected abstract T loadFromStream(InputStream inputStream);

    protected abstract String getConfigFileName();

    protected abstract String getLocalPath();

    protected abstract String getRemotePath();

    @Override
    public T loadFromAssets() {
        // Assets are reached through the application taken from ActivityTracker, so no Context
        // argument is needed.
        Context context = ActivityTracker.getInstance().getApplication();
        InputStream stream = null;
        try {
            stream = context.getAssets().open(getConfigFileName());
            return loadFromStream(stream);
        } catch (IOException e) {
            // A missing or unreadable asset gives null, which is VersionHandler's answer for "not
            // available".
            return null;
        } finally {
            close(stream);
        }
    }

    @Override
    public T loadFromLocal() {
        File file = new File(getLocalPath());
        // No file yet, or a directory at that path, means there is no local copy, so null is
        // returned without opening anything.
        if (!file.isFile()) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return loadFromStream(stream);
        } catch (IOException e) {
            return null;
        } finally {
            close(stream);
        }
    }

    @Override
    public T loadFromOnline(OneTimeFlag cancelToken, boolean isVersion) {
        // The whole body is copied into a byte array so it can be parsed and then, if valid, saved
        // without reading the network again.
        byte[] data = HttpLoader.load(getRemotePath(), 15000, 30000, new ResponseParser<byte[]>() {
            @Override
            public byte[] parse(InputStream stream, String encoding) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = stream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    return out.toByteArray();
                } catch (IOException e) {
                    // A read error gives null data, which is handled below like a failed download.
                    return null;
                }
            }
        });
        // A cancelled load drops the data even when it arrived, so a cancelled loader writes
        // nothing.
        if (data == null || cancelToken.isDone()) {
            return null;
        }
        T result = loadFromStream(new ByteArrayInputStream(data));
        // Only data the subclass could parse is stored.
        if (result == null) {
            return null;
        }
        if (isVersion) {
            synchronized (this) {
                // Held rather than saved, so the local version file changes only when the loader
                // calls release.
                onlineVersion = data;
            }
        } else if (!save(data)) {
            // A config that parsed but could not be written is reported as not available.
            return null;
        }
        return result;
    }

    @Override
    public void release() {
        byte[] data;
        synchronized (this) {
            // Taking and clearing the bytes in one locked step means a second release call saves
            // nothing.
            data = onlineVersion;
            onlineVersion = null;
        }
        if (data != null) {
            save(data);
        }
    }

    private boolean save(byte[] data) {
        File file = new File(getLocalPath());
        // Writing to a ".tmp" file first keeps a failed write from leaving a partial file at the
        // local path.
        File temp = new File(file.getPath() + ".tmp");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the directory could not be made, opening the
            // temp file throws an IOException instead.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(data);
        } catch (IOException e) {
            close(out);
            temp.delete();
            return false;
        }
        close(out);
        // If the first rename fails, the old file is deleted and the rename is tried once more;
        // the method returns false when that fails too.
        return temp.renameTo(file) || (file.delete() && temp.renameTo(file));
    }

    private static void close(java.io.Closeable closeable) {
        // Accepts null and swallows close errors, so the finally blocks and error paths can call
        // it unconditionally.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
