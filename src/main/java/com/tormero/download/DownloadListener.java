/*
 * Receives a keyed download's start, byte progress and final end state.
 */
package com.tormero.download;

public interface DownloadListener {
    void onDownloadStart(String key);

    void onDownloadProgress(String key, long downloaded, long total);

    void onDownloadEnd(String key, int state);
}
