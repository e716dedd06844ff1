/*
 * Holds the mutable settings of one download request: source URL, priority, key, listener,
 * executor, URL and file-name mappers, mode, timestamp, thread count, timeouts, resume flag and
 * the factory for the worker. Subclasses decide how the key and listener are found and add chained
 * setters.
 */
package com.tormero.download;

import com.lb.library.BackgroundExecutor;
import com.tormero.download2.WorkerFactory;

import java.util.concurrent.Executor;

public abstract class DownloadRequest {
    protected String url;
    protected int priority;

    /**
     * Defaults of one thread, 30 000 connect timeout, 15 000 read timeout and resuming on, kept
     * unless a subclass assigns these protected fields.
     */
    protected int threadCount = 1;
    protected int connectTimeout = 30_000;
    protected int readTimeout = 15_000;
    protected boolean resumable = true;

    protected DownloadListener listener;
    protected Executor executor;

    protected UrlMapper urlMapper;
    protected String key;

    protected WorkerFactory taskFactory;

    protected FileNameMapper fileNameMapper;
    protected int mode;
    protected long timestamp;

    public String getUrl() {
        return url;
    }

    public int getPriority() {
        return priority;
    }

    public abstract String getKey();

    public abstract DownloadListener getListener();

    /**
     * When no executor was set, the first call stores the shared BackgroundExecutor in the field,
     * and later calls return that stored one.
     */
    public Executor getExecutor() {
        if (executor == null) {
            executor = BackgroundExecutor.getExecutor();
        }
        return executor;
    }

    public UrlMapper getUrlMapper() {
        return urlMapper;
    }

    public FileNameMapper getFileNameMapper() {
        return fileNameMapper;
    }

    public int getMode() {
        return mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isResumable() {
        return resumable;
    }

    public WorkerFactory getTaskFactory() {
        return taskFactory;
    }
}
