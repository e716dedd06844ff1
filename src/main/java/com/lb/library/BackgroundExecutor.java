/*
 * Hands out shared, process-wide thread pools, each built with NamedThreadFactory, so its threads
 * are daemon threads named like "online-1". Most getters return the same cached pool. Online work
 * is capped at three threads and local work at two. Search and location share one single-thread
 * executor, so a long search task delays location tasks. isMainThread compares the calling
 * thread's Looper with the main Looper.
 */
package com.lb.library;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台线程池。本地任务、联网任务各用一个池，其余名字取共用的池。
 */
public class BackgroundExecutor {

    /**
     * Cached pool: it grows without limit and reuses idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("background"));
    private static final ExecutorService ONLINE_EXECUTOR = Executors.newFixedThreadPool(3, new NamedThreadFactory("online"));
    private static final ExecutorService LOCAL_EXECUTOR = Executors.newFixedThreadPool(2, new NamedThreadFactory("local"));
    /**
     * getSearchExecutor and getLocationExecutor both return this one executor, so their tasks run
     * in one common queue.
     */
    private static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("single"));

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static ExecutorService get() {
        return EXECUTOR;
    }

    public static ExecutorService getDefaultExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getThreadPool() {
        return EXECUTOR;
    }

    public static ExecutorService getIoExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getOnlineExecutor() {
        return ONLINE_EXECUTOR;
    }

    public static ExecutorService getLocalExecutor() {
        return LOCAL_EXECUTOR;
    }

    /**
     * 搜索、定位各自只跑一个任务，按提交顺序执行。
     */
    public static ExecutorService getSearchExecutor() {
        return SINGLE_EXECUTOR;
    }

    public static ExecutorService getLocationExecutor() {
        return SINGLE_EXECUTOR;
    }

    /**
     * A thread without a Looper gets null, which never equals the main Looper, so it reports
     * false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Names threads name-1, name-2 and so on in creation order; the atomic counter keeps numbers
     * unique when a pool creates threads concurrently, and daemon threads do not keep the process
     * alive.
     */
    static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
