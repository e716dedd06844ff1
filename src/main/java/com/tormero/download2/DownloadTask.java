/*
 * Runs one url's download on the executor the engine supplies, through a DownloadWorker, and
 * relays start, progress and end to the controller. Each relay is posted to the main looper, so
 * the controller's callbacks run on the main thread. The engine cancels the task through
 * cancelToken, which is passed into the worker, and obtainTask reads it to replace cancelled
 * tasks.
 */
package com.tormero.download2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.OneTimeFlag;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadController;

import java.util.Objects;

final class DownloadTask implements ProgressListener, Runnable {

    private final DownloadController controller;

    /**
     * Passed to worker.execute; cancel marks it and isCancelled reads it.
     */
    private final OneTimeFlag cancelToken;

    private final TaskConfig config;

    private final Handler mainHandler;

    private final DownloadWorker worker;

    /**
     * A plain field because only the engine reads and writes it, from the main thread.
     */
    private boolean queued;

    private DownloadTask(final DownloadController controller, final TaskConfig config) {
        this.controller = controller;
        this.cancelToken = new OneTimeFlag();
        this.config = config;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Without a tag the factory's worker runs directly. With a tag it is wrapped in
        // SourceSwitchTask together with the retry count and tag.
        if (config.getTag() == null) {
            this.worker = config.getWorkerFactory().createWorker();
        } else {
            this.worker = new SourceSwitchTask(config.getWorkerFactory().createWorker(), config.getRetryCount(), config.getTag());
        }
    }

    public static DownloadTask create(final DownloadController controller, final TaskConfig config) {
        // A null url or save path throws here, before obtainTask puts the task in taskCache.
        Objects.requireNonNull(config.getUrl(), "DownloadTask : DownloadUrl cannot be null");
        Objects.requireNonNull(config.getSavePath(), "DownloadTask : DownloadSaveFilePath cannot be null");
        // Any positive delay also shows a short toast warning.
        if (config.getDelayMillis() > 0) {
            ToastUtils.showShort(ActivityTracker.getInstance().getApplication(), "正在使用弱网环境,请在正式版时取消此操作");
        }
        return new DownloadTask(controller, config);
    }

    private void notifyStart(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.onUrlStart(url);
            }
        });
    }

    private void notifyEnd(final String tag, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.onUrlEnd(tag, result);
            }
        });
    }

    /**
     * The key is whatever the worker passes. The states compare it against their urls.
     */
    @Override
    public void onProgress(final String key, final long current, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.updateProgress(key, current, total);
            }
        });
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public boolean isQueued() {
        return queued;
    }

    public void cancel() {
        cancelToken.markDone();
    }

    public boolean isCancelled() {
        return cancelToken.isDone();
    }

    @Override
    public void run() {
        // The start is posted before the worker blocks this executor thread, so states are marked
        // started before any progress arrives.
        notifyStart(config.getUrl());
        int result = worker.execute(config, cancelToken, this);
        if (DebugFlags.DEBUG) {
            Log.e("DownloadTask", "onDownloadEnd url:" + config.getUrl() + " result :" + result);
        }
        // Reported under the url, which onUrlEnd uses to drop this task from the cache.
        notifyEnd(config.getUrl(), result);
    }

    @Override
    public String toString() {
        return "DownloadTask{mDownloadUrl=" + config.getUrl() + "}";
    }

}
