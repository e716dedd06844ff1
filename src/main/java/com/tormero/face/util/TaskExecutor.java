/*
 * Main-thread helper held as a lazily created singleton; post, postDelayed and cancelAll all go
 * through one Handler on the main looper.
 */
package com.tormero.face.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutor {

	/**
	 * The holder class is initialized on the first getInstance call, which the JVM makes
	 * thread-safe.
	 */
	private static class InstanceHolder {
		private static final TaskExecutor instance = new TaskExecutor();
	}

	public static TaskExecutor getInstance() {
		return InstanceHolder.instance;

	}

	private final ThreadPoolExecutor executor;
	private final Handler mainHandler;

	private TaskExecutor() {
		this.mainHandler = new Handler(Looper.getMainLooper());
		ThreadFactory sThreadFactory = new ThreadFactory() {
			private final AtomicInteger threadNumber = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
			}
		};
		int CPU_COUNT = Runtime.getRuntime().availableProcessors();
		// Example: 8 processors give max(2, min(7, 4)) = 4 core threads and at most 17; 2
		// processors give 2 core threads and at most 5.
		int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
		int CAPACITY = 128;
		// Threads beyond the core count start only once 128 tasks are queued; with core timeout
		// allowed, any idle thread ends after 30 seconds.
		ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(CAPACITY), sThreadFactory);
		poolExecutor.allowCoreThreadTimeOut(true);
		this.executor = poolExecutor;
	}

	public void post(Runnable runnable) {
		// On the main thread the task runs at once, before post returns; elsewhere it is queued.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			runnable.run();
		} else {
			this.mainHandler.post(runnable);
		}

	}

	public boolean postDelayed(Runnable runnable, long delayMillis) {
		return runnable != null && this.mainHandler.postDelayed(runnable, delayMillis);
	}

	public void cancelAll() {
		// Removes only what was posted through this Handler, not other work on the main looper.
		this.mainHandler.removeCallbacksAndMessages(null);
	}

}
