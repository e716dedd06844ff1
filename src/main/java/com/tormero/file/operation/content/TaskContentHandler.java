/*
 * Fills ContentValues through MediaManager from the task's title and task name in prepareContent,
 * and hands them to MediaManager.insertFile in commitContent only on success. prepareContent must
 * run first, since commit reuses the stored values.
 */
package com.tormero.file.operation.content;

import android.content.ContentValues;
import android.content.Context;

import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.api.TaskUriSource;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.Operation;

/**
 * 写入ContentProvider的操作回调实现
 */
public class TaskContentHandler implements TaskContentCallback {

    private ContentValues mContentValues;

    @Override
    public void prepareContent(Context context, Operation<? extends TaskUriSource> task) {
        // The operation's data must implement TaskPathInfo or this cast throws.
        TaskPathInfo info = (TaskPathInfo) task.getData();
        mContentValues = new ContentValues();
        MediaManager.getInstance().fillContentValues(info.getTitle(), info.getTaskName(), mContentValues);
    }

    @Override
    public void commitContent(Context context, Operation<? extends TaskUriSource> task, boolean success) {
        if (success) {
            TaskPathInfo info = (TaskPathInfo) task.getData();
            MediaManager.getInstance().insertFile(info.getTaskName(), mContentValues);
        }
    }
}
