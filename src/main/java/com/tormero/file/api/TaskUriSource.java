/*
 * Describes a file or folder for a task by indexed URIs and a title.
 */
package com.tormero.file.api;

import android.net.Uri;

/**
 * 文件/文件夹信息<br/>
 * 提供Title和Uri构造任务中的文件/文件夹
 *
 * @see com.tormero.file.operation.Operation
 */
public interface TaskUriSource {

    /**
     * 源文件/文件夹Uri路径
     */
    Uri getUriAt(int index);

    /**
     * 显示标题：文件/文件夹标题
     */
    String getTitle();

    /**
     * 源文件/文件夹路径，默认即getTitle()
     */
    default String getSourcePath() {
        // Implementations without a separate path reuse the title.
        return getTitle();
    }

}
