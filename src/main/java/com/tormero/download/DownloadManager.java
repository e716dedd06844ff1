/*
 * Static entry point to one lazily created DownloadController, which is always a DownloadEngine.
 * Every public method except cancelAll goes through getManager(), so the first such call of any
 * kind builds the engine.
 */
package com.tormero.download;

import com.tormero.download2.DownloadEngine;

import java.util.List;

public class DownloadManager {
    /**
     * Volatile so the double-checked locking in getManager hands other threads a fully built
     * engine.
     */
    private static volatile DownloadController manager;

    /**
     * Uses the URL as its own name, so submit(u, m) is the same call as submitWithPath(u, u, m).
     */
    public static int submit(String url, UrlMapper mapper) {
        return getManager().submitWithPath(url, url, mapper);
    }

    public static int submitWithPath(String url, String name, UrlMapper mapper) {
        return getManager().submitWithPath(url, name, mapper);
    }

    public static int submitWithUrls(String name, List<String> urls, UrlMapper mapper) {
        return getManager().submitWithUrls(name, urls, mapper);
    }

    /**
     * Reads the field directly, so cancelling never creates an engine only to find nothing
     * running.
     */
    public static void cancelAll() {
        if (manager != null) {
            getManager().cancelAll();
        }
    }

    public static void addRequest(DownloadRequest request) {
        getManager().addRequest(request);
    }

    public static void addListener(DownloadListener listener) {
        getManager().addListener(listener);

    }

    public static void attachListener(String key, DownloadListener listener) {
        attachListenerByPath(key, null, listener);
    }

    public static void attachListenerByPath(String key, String path, DownloadListener listener) {
        getManager().attachListenerByPath(key, path, listener);
    }

    public static DownloadController getManager() {
        if (manager == null) {
            synchronized (DownloadManager.class) {
                if (manager == null) {
                    manager = new DownloadEngine();
                }
            }
        }
        return manager;
    }

    public static void removeListener(DownloadListener listener) {
        getManager().removeListener(listener);
    }

}
