/*
 * Adds a task name to the title and URI source.
 */
package com.tormero.file.api;

public interface TaskPathInfo extends TaskUriSource {

    /**
     * 模块内部文件路径
     */
    String getTaskName();

}
