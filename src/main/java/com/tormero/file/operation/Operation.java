/*
 * Contract for one item run by FileOperationTask, which counts an execute result of 0 as success.
 */
package com.tormero.file.operation;

import android.content.Context;

import com.tormero.file.api.TaskUriSource;

public interface Operation<T extends TaskUriSource> {
    String getPath();
    T getData();
    int execute(Context context, boolean permitted, FileOperationTask task);
}
