/*
 * Receives per-url progress. DownloadTask implements it and posts each call to the main thread.
 */
package com.tormero.download2;

interface ProgressListener {

    void onProgress(String key, long current, long total);

}
