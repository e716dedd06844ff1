package com.lb.library;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 在一个后台线程上依次执行任务。新任务入队时，同类型（type >= 0）还没开始的旧任务被丢弃；type 为负的任务总会执行。
 */
public class TaskExecutor {

    private final LinkedList<Task2> pending = new LinkedList<>();
    private boolean running;

    public void execute(Task2 task) {
        synchronized (pending) {
            if (task.type >= 0) {
                Iterator<Task2> it = pending.iterator();
                while (it.hasNext()) {
                    if (it.next().type == task.type) {
                        it.remove();
                    }
                }
            }
            pending.add(task);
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
            Task2 task;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    running = false;
                    return;
                }
                task = pending.removeFirst();
            }
            task.run();
        }
    }

    public static class Task2 implements Runnable {
        private final int type;
        private final Runnable runnable;

        public Task2(int type, Runnable runnable) {
            this.type = type;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }
}
