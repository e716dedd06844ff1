/*
 * Runs queued tasks one at a time on a thread borrowed from BackgroundExecutor. execute and drain
 * share pending, running and current under the pending lock. execute starts a drain only when none
 * is running, and drain clears running only when it finds the queue empty, so at most one drain
 * loop runs per instance.
 */
package com.lb.library;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 在一个后台线程上依次执行任务。新任务入队时，同类型（type >= 0）还没开始的旧任务被丢弃，正在执行的同类型任务被标记为取消；type 为负的任务总会执行。
 */
public class TaskExecutor {

    public abstract static class Task implements Runnable {
        final int type;
        /**
         * volatile, so a flag set by execute on another thread is seen by the task polling
         * isCancelled; a task that never checks it runs to completion.
         */
        private volatile boolean cancelled;

        public Task(int type) {
            this.type = type;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static class Task2 extends Task {
        private final Runnable runnable;

        /**
         * The wrapped runnable gets no reference to this Task, so it cannot read isCancelled
         * through it.
         */
        public Task2(int type, Runnable runnable) {
            super(type);
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    private final LinkedList<Task> pending = new LinkedList<>();
    private boolean running;
    private Task current;

    public void execute(Task task) {
        synchronized (pending) {
            // Example: with pending holding type 1, type 2 and another type 1, adding a type 1
            // task leaves type 2 followed by the new task.
            if (task.type >= 0) {
                Iterator<Task> it = pending.iterator();
                while (it.hasNext()) {
                    if (it.next().type == task.type) {
                        it.remove();
                    }
                }
                if (current != null && current.type == task.type) {
                    current.cancelled = true;
                }
            }
            pending.add(task);
            // running is tested and set under the same lock drain uses to clear it, so a task
            // added just as drain finds the queue empty still gets a new drain.
            if (!running) {
                running = true;
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        drain();
                    }
                });
            }
        }
    }

    private void drain() {
        while (true) {
            Task task;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    running = false;
                    current = null;
                    return;
                }
                // The task runs outside the lock, so execute can enqueue and cancel while it runs.
                task = pending.removeFirst();
                current = task;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
