package com.tormero.gallery.module.video.task;

import com.lb.library.BackgroundExecutor;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the player's tasks one after another off the main thread. A new task drops the queued,
 * not yet started tasks of its type and marks a running one of its type cancelled; tasks of a
 * negative type always run.
 */
public class TaskExecutor {

    public abstract static class Task implements Runnable {
        final int type;
        private volatile boolean cancelled;

        public Task(int type) {
            this.type = type;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    private final LinkedList<Task> pending = new LinkedList<>();
    private boolean running;
    private Task current;

    public void execute(Task task) {
        synchronized (pending) {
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
                task = pending.removeFirst();
                current = task;
            }
            task.run();
        }
    }
}
