/*
 * Performs one blocking download and returns the url's end result.
 */
package com.tormero.download2;

import com.lb.library.OneTimeFlag;

public interface DownloadWorker {

    int execute(TaskConfig config, OneTimeFlag cancelToken, ProgressListener listener);
}
