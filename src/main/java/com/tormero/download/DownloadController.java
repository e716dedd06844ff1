/*
 * Declares what the download engine offers: adding and cancelling requests, start, progress and
 * end notifications by key, global and per-key listeners, and submission of one URL or a URL list
 * through a UrlMapper.
 */
package com.tormero.download;

import java.util.List;

public interface DownloadController {
    void addRequest(DownloadRequest request);

    void cancelAll();

    void onUrlStart(String key);

    void removeState(String key);

    void dispatchStart(String key);

    void dispatchEnd(String key, int result);

    void onUrlEnd(String key, int result);

    void addListener(DownloadListener listener);

    void removeListener(DownloadListener listener);

    void updateProgress(String key, long done, long total);

    void reportProgress(String key, long done, long total);

    int submitWithUrls(String name, List<String> urls, UrlMapper mapper);

    int submitWithPath(String url, String name, UrlMapper mapper);

    void attachListenerByPath(String key, String path, DownloadListener listener);
}
