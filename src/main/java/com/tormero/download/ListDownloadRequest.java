/*
 * Request for a download made from a list of URLs, built with chained setters that each return
 * this.
 */
package com.tormero.download;

import java.util.List;
import java.util.concurrent.Executor;

public class ListDownloadRequest extends DownloadRequest {
    private List<String> urls;
    private long size;

    public ListDownloadRequest setPriorityAndUrl(int priority, String url) {
        this.priority = priority;
        this.url = url;
        return this;
    }

    public ListDownloadRequest setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public ListDownloadRequest setUrlMapper(UrlMapper mapper) {
        this.urlMapper = mapper;
        return this;
    }

    public ListDownloadRequest setKey(String key) {
        this.key = key;
        return this;
    }

    public ListDownloadRequest setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public ListDownloadRequest setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * With no explicit key, the key is the list's hashCode as text, worked out once and cached.
     * Equal lists in the same order give the same key, later edits to the list leave it unchanged,
     * and a null list throws here.
     */
    @Override
    public String getKey() {
        if (key == null) {
            key = String.valueOf(urls.hashCode());
        }
        return key;
    }

    @Override
    public DownloadListener getListener() {
        return listener;
    }

    public List<String> getUrls() {
        return urls;
    }

    public long getSize() {
        return size;
    }
}
