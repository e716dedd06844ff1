/*
 * Mutable settings for one url's task, filled by chained setters that each return this.
 * DownloadEngine builds one per url, and DownloadTask reads the url, save path, tag, retry count,
 * delay and worker factory from it.
 */
package com.tormero.download2;

import com.tormero.download.FileNameMapper;

public class TaskConfig {

    /**
     * Required non-null by DownloadTask.create; it is also the key for the task cache.
     */
    private String url;

    /**
     * Required non-null by DownloadTask.create.
     */
    private String savePath;

    /**
     * A non-null tag makes DownloadTask wrap its worker in SourceSwitchTask.
     */
    private String tag;

    /**
     * Read by DownloadTask only when a tag is set.
     */
    private int retryCount;

    /**
     * Any positive value makes DownloadTask.create show a toast.
     */
    private long delayMillis;

    private int priority;

    private int mode;

    private int readTimeout;

    private int timeout;

    private boolean silent;

    private FileNameMapper policy;

    private WorkerFactory workerFactory;

    public TaskConfig setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TaskConfig setDelayMillis(final long delayMillis) {
        this.delayMillis = delayMillis;
        return this;
    }

    public TaskConfig setWorkerFactory(final WorkerFactory workerFactory) {
        this.workerFactory = workerFactory;
        return this;
    }

    public TaskConfig setPolicy(final FileNameMapper policy) {
        this.policy = policy;
        return this;
    }

    public TaskConfig setUrl(final String url) {
        this.url = url;
        return this;
    }

    public TaskConfig setSilent(final boolean silent) {
        this.silent = silent;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public TaskConfig setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    public TaskConfig setSavePath(final String savePath) {
        this.savePath = savePath;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public TaskConfig setMode(final int mode) {
        this.mode = mode;
        return this;
    }

    public TaskConfig setTag(final String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public TaskConfig setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }


    public long getDelayMillis() {
        return delayMillis;
    }

    public TaskConfig setTimeout(final int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public int getMode() {
        return mode;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSilent() {
        return silent;
    }

    public FileNameMapper getPolicy() {
        return policy;
    }

    /**
     * When no factory is set, a new BasicTaskFactory is returned on each call.
     */
    public WorkerFactory getWorkerFactory() {
        return workerFactory == null ? new BasicTaskFactory() : workerFactory;
    }

}
