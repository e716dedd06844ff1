/*
 * Moves one item to the path in getTaskName() by copying through FileTransferUtils, then through
 * DocumentUtils when document-tree access is needed, or by renameByPath on API 30+ without
 * manage-all-files access. BaseOperation.execute picks the route. It matches MediaMoveOperation
 * except that false is passed as the transfer flag and the media-store step works on paths, not
 * uris.
 */
package com.tormero.file.operation;

import android.content.Context;
import android.text.TextUtils;

import com.lb.library.FileUtils;
import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.util.DocumentUtils;
import com.tormero.file.util.FileTransferUtils;
import com.tormero.file.permission.ManageAllFileLauncher;

import java.io.File;

/**
 * 以文件的方式移动一个item
 */
public class FileMoveOperation<T extends TaskPathInfo> extends BaseOperation<T> {

    public FileMoveOperation(T data) {
        super(data);
    }

    @Override
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        return ManageAllFileLauncher.renameByPath(context, data.getSourcePath(), data.getTaskName());
    }

    @Override
    protected boolean isInPath(String path) {
        // getTaskName() is the destination path, so the item counts as in the volume only if both
        // ends lie in it.
        return data.getSourcePath().startsWith(path) && data.getTaskName().startsWith(path);
    }

    @Override
    protected boolean tryRename(Context context, FileOperationTask task) {
        File source = new File(data.getSourcePath());
        File dest = new File(data.getTaskName());
        // The destination file is created before the existence check, so a destination that cannot
        // be created fails the attempt before any transfer begins.
        FileUtils.createFile(data.getTaskName(), false);
        if (!source.exists() || !dest.exists()) {
            return false;
        } else {
            if (FileOperationTask.isTaskCancelled(task)) {
                return false;
            }
            // Cancellation is checked once before the transfer, and the task is handed on to the
            // transfer. A non-empty returned path counts as success.
            String resultPath = FileTransferUtils.transferFile(context, source, dest, false, task);
            return !TextUtils.isEmpty(resultPath);
        }
    }

    @Override
    protected boolean tryMove(Context context, FileOperationTask task) {
        File source = new File(data.getSourcePath());
        File dest = new File(data.getTaskName());
        if (source.exists()) {
            if (FileOperationTask.isTaskCancelled(task)) {
                return false;
            }
            String resultUri = DocumentUtils.transferDocument(context, source, dest, false, task);
            // As in tryRename, a non-empty result is success; a missing source fails without any
            // transfer.
            return !TextUtils.isEmpty(resultUri);
        } else {
            return false;
        }
    }
}
