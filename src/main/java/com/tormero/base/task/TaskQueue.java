/*
 * First-in, first-out list of tagged Runnables. enqueue can first drop queued tasks that share the
 * new task's tag, runAll drains the list in order, and clear discards it. Task2 carries the tag,
 * and Task is a plain subclass of it.
 */
package com.tormero.base.task;

import com.lb.library.CollectionUtil;

import java.util.LinkedList;
import java.util.List;

public class TaskQueue {

    private final List<Task2> tasks = new LinkedList<>();

    public void runAll() {
        while (!tasks.isEmpty()) {
            // Each task is removed before it runs. A task that enqueues another during runAll has
            // it run in the same pass, because the loop ends only once the list is empty.
            tasks.remove(0).run();
        }
    }

    public void enqueue(Task2 task, boolean removeOlder) {
        if (removeOlder) {
            // Drops every queued task whose tag equals the new one, so only the newest task for
            // that tag remains.
            removeByTag(task.getTag());
        }

        tasks.add(task);
    }

    public void removeByTag(String tag) {
        CollectionUtil.removeIf(tasks, new CollectionUtil.RemoveFilter() {
            public boolean matches(Task2 i) {
                return tag.equals(i.getTag());
            }

            @Override
            public boolean canRemove(Object o) {
                return matches((Task2) o);
            }
        });
    }

    public void clear() {
        tasks.clear();
    }

    public static abstract class Task2 implements Runnable {

        private final String tag;

        public Task2(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

    }

    public static abstract class Task extends Task2 {

        public Task(String tag) {
            super(tag);
        }
    }
}
