/*
 * Moves one media item to the path in getTaskName(). On API 30+ without manage-all-files access it
 * uses moveByUri on the item's media uri; otherwise it tries a file transfer, then a document-tree
 * transfer, in the order BaseOperation.execute sets. It matches FileMoveOperation except that true
 * is passed as the transfer flag and the media step works on a uri.
 */
package com.tormero.file.operation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.FileUtils;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.util.DocumentUtils;
import com.tormero.file.util.FileTransferUtils;
import com.tormero.file.permission.ManageAllFileLauncher;

import java.io.File;

public class MediaMoveOperation<T extends TaskPathInfo> extends BaseOperation<T> {

    public MediaMoveOperation(T data) {
        super(data);
    }

    @Override
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        // Slot 3 is also the uri that FileOperationTask collects for its write request. A media
        // lookup fills in when it is null, and a plain rename is the last resort.
        Uri uri = data.getUriAt(3);
        if (uri == null) uri = MediaManager.getItemUri(context, data.getSourcePath());
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:"+data.getSourcePath());
            File source = new File(data.getSourcePath());
            File dest = new File(data.getTaskName());
            return source.renameTo(dest);
        }
        return ManageAllFileLauncher.moveByUri(context, uri, data.getTaskName());
    }

    @Override
    protected boolean isInPath(String path) {
        // Both ends must be under the root for execute to skip the document route.
        return data.getSourcePath().startsWith(path) && data.getTaskName().startsWith(path);
    }

    @Override
    protected boolean tryRename(Context context, FileOperationTask task) {
        File source = new File(data.getSourcePath());
        File dest = new File(data.getTaskName());
        // The destination is created first, and both files must exist before the transfer. A
        // non-empty returned path counts as success.
        FileUtils.createFile(data.getTaskName(), false);
        if (!source.exists() || !dest.exists()) {
            return false;
        } else {
            if (FileOperationTask.isTaskCancelled(task)) {
                return false;
            }
            String resultPath = FileTransferUtils.transferFile(context, source, dest, true, task);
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
            String resultUri = DocumentUtils.transferDocument(context, source, dest, true, task);
            return !TextUtils.isEmpty(resultUri);
        } else {
            return false;
        }
    }
}
