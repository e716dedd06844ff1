/*
 * Creates the DownloadWorker that each DownloadTask runs, one per task.
 */
package com.tormero.download2;

public interface WorkerFactory {

    DownloadWorker createWorker();

}
