/*
 * Tracks the download of a single url as one TaskState. It announces every start of its url, adds
 * progress deltas, and moves to state 3 with the worker's result when its url ends, after which
 * onUrlEnd prunes it.
 */
package com.tormero.download2;

import com.lb.library.CollectionUtil;
import com.tormero.download.DownloadController;

import java.util.List;

public class SingleUrlTask extends TaskState {

    private final String url;

    public SingleUrlTask(final DownloadController controller, final String tag, final String url) {
        super(controller, tag);
        this.url = url;
    }

    @Override
    public void onUrlStart(final String key) {
        // There is no state check, unlike MultiUrlTask, so each start of this url moves the state
        // to 2 and announces it again.
        if (url.equals(key)) {
            state = 2;
            if (listener != null) {
                listener.onDownloadStart(tag);
            }
            controller.dispatchStart(tag);
        }
    }

    @Override
    public void setResult(final String key, final int newState) {
        if (url.equals(key)) {
            //完成设置一次后,加快tag状态的回收
            state = 3;
            result = newState;
            if (listener != null) {
                listener.onDownloadEnd(tag, result);
            }
            controller.dispatchEnd(tag, result);
        }
    }

    @Override
    public void onProgress(final String key, final long curr, final long total) {
        if (url.equals(key)) {
            // curr is treated as a delta. totalBytes is taken from the first callback while it is
            // still 0; if that total is 0 as well, the cap keeps downloadedBytes at 0. The
            // listener gets the raw total, while the controller gets the stored one.
            downloadedBytes = downloadedBytes + curr;
            if (totalBytes == 0) {
                totalBytes = total;
            }
            if (downloadedBytes > totalBytes) {
                downloadedBytes = totalBytes;
            }
            if (listener != null) {
                listener.onDownloadProgress(tag, downloadedBytes, total);
            }
            controller.reportProgress(tag, downloadedBytes, totalBytes);
        }
    }

    @Override
    public boolean hasTag(final String t) {
        return url.equals(t);
    }

    @Override
    public List<String> getKey() {
        return CollectionUtil.singletonList(url);
    }
}
