/*
 * Base for per-download state that also acts as the worker's progress listener. It keeps the tag,
 * a state that starts at 1, a result that starts at -1, byte counters and a single
 * DownloadListener. It replays the current status to a listener when one is attached. Subclasses
 * handle start, results, tag matching and key listing.
 */
package com.tormero.download2;

import com.tormero.download.DownloadController;
import com.tormero.download.DownloadListener;

import java.util.List;

public abstract class TaskState implements ProgressListener {
    protected final String tag;
    protected int state;
    protected int result = -1;
    protected DownloadListener listener;
    protected long totalBytes;
    protected long downloadedBytes;
    protected final DownloadController controller;

    public TaskState(DownloadController controller, String tag) {
        this.tag = tag;
        state = 1;
        this.controller = controller;
    }

    public String getUrl() {
        return tag;
    }

    /**
     * Lets a late listener catch up. State 3 gets only onDownloadEnd with the stored result. State
     * 2 gets onDownloadStart, plus progress when both counters are positive. Any other state,
     * including the initial 1, gets nothing, and null simply clears the field.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (listener != null) {
            // 按当前状态向新监听器补发回调
            switch (state) {
                case 3: {
                    listener.onDownloadEnd(tag, result);
                    break;
                }
                case 2: {
                    listener.onDownloadStart(tag);
                    if (totalBytes > 0 && downloadedBytes > 0) {
                        listener.onDownloadProgress(tag, downloadedBytes, totalBytes);
                    }
                    break;
                }
            }
        }
    }

    public abstract void onUrlStart(String key);

    public abstract void setResult(String key, int code);

    public int getState() {
        return state;
    }

    public abstract boolean hasTag(String key);

    public abstract List<String> getKey();

    @Override
    public String toString() {
        return "DownloadTagState{" +
                "mTag='" + tag + '\'' +
                "mState='" + state + '\'' +
                "mResult='" + result + '\'' +
                "mDownloadListener='" + listener + '\'' +
                '}';
    }
}
