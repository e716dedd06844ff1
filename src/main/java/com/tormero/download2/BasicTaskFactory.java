/*
 * Makes a new BasicDownloadTask for every createWorker call.
 */
package com.tormero.download2;

public class BasicTaskFactory implements WorkerFactory {
    @Override
    public DownloadWorker createWorker() {
        return new BasicDownloadTask();
    }
}
