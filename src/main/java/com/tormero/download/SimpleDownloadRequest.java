/*
 * Single-URL request built with chained setters; its key comes from setKey or, failing that, from
 * the fallback URL.
 */
package com.tormero.download;

import java.util.concurrent.Executor;

public class SimpleDownloadRequest extends DownloadRequest {
    private String fallbackUrl;

    public SimpleDownloadRequest setPriorityAndUrl(int priority, String url) {
        this.priority = priority;
        this.url = url;
        return this;
    }

    public SimpleDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public SimpleDownloadRequest setUrlMapper(UrlMapper mapper) {
        this.urlMapper = mapper;
        return this;
    }

    public SimpleDownloadRequest setKey(String key) {
        this.key = key;
        return this;
    }

    public SimpleDownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Stores the choice in mode, 1 for true and 0 for false, and leaves the inherited resumable
     * field as it is.
     */
    @Deprecated
    public SimpleDownloadRequest setResumable(boolean resumable) {
        this.mode = resumable ? 1 : 0;
        return this;
    }

    /**
     * Fills the key only when none is set, so setKey wins in either order:
     * setKey("a").setFallbackUrl("b") and setFallbackUrl("b").setKey("a") both give "a", and
     * setFallbackUrl("b") alone gives "b".
     */
    public SimpleDownloadRequest setFallbackUrl(String url) {
        this.fallbackUrl = url;
        if (key == null) {
            key = url;
        }
        return this;
    }

    @Override
    public String getKey() {
        return key != null ? key : fallbackUrl;
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}
