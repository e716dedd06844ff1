package com.tormero.gallery.module.video.task;

/**
 * The player's task queue: {@link com.lb.library.TaskExecutor} under the name the video player uses.
 */
public class TaskExecutor extends com.lb.library.TaskExecutor {
}
