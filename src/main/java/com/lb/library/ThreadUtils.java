/*
 * Thread helpers. getExecutor returns the shared pool of the top-level BackgroundExecutor. The
 * nested BackgroundExecutor keeps its own fixed pool that can be replaced. cancel interrupts the
 * futures listed under a tag in TAGGED. The nested class uses the top-level NamedThreadFactory, so
 * its threads are daemon threads named thread-utils-N.
 */
package com.lb.library;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtils {

    private static final Map<String, List<Future<?>>> TAGGED = new HashMap<>();

    public static ExecutorService getExecutor() {
        // Fully qualified because the nested class of the same name would shadow it.
        return com.lb.library.BackgroundExecutor.getExecutor();
    }

    /**
     * 取消以 tag 登记的任务。
     */
    public static void cancel(String tag) {
        List<Future<?>> futures;
        synchronized (TAGGED) {
            // The list is removed under the lock and cancelled outside it; the tag is dropped even
            // if its futures already finished.
            futures = TAGGED.remove(tag);
        }
        if (futures != null) {
            for (Future<?> future : futures) {
                // true also interrupts tasks that are already running.
                future.cancel(true);
            }
        }
    }

    /**
     * 可关闭的后台线程池：关闭后已提交的任务照常执行，下一次 getExecutor 会建一个新的。
     */
    public static class BackgroundExecutor {

        private static ExecutorService executor;

        public static synchronized ExecutorService getExecutor() {
            // Built lazily; after a shutdown a new pool replaces the old one, sized to the
            // processor count at that moment.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
                        new com.lb.library.BackgroundExecutor.NamedThreadFactory("thread-utils"));
            }
            return executor;
        }

        public static ExecutorService getInstance() {
            return getExecutor();
        }

        /**
         * Accepts any service; shutting down the current pool makes the next getExecutor build a
         * new one.
         */
        public static synchronized void shutdown(ExecutorService service) {
            if (service != null) {
                service.shutdown();
            }
        }
    }
}
