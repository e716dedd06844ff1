/*
 * Renames one item to the path in getTaskName(), through the chain in BaseOperation.execute. The
 * chain tries a direct File.renameTo, then a document-tree rename, or on API 30+ without
 * manage-all-files access a media-store rename by uri. Cancellation checks go through
 * FileOperationTask.isTaskCancelled, so a paused task blocks here until it is resumed or
 * cancelled.
 */
package com.tormero.file.operation;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import com.tormero.file.media2.MediaManager;
import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.util.DocumentUtils;
import com.tormero.file.util.FileUtils;
import com.tormero.file.permission.ManageAllFileLauncher;

import java.io.File;

public class DocumentRenameOperation<T extends TaskPathInfo> extends BaseOperation<T> {
    public DocumentRenameOperation(T data) {
        super(data);
    }

    @Override
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        // Uri slot 2 is read first and a media lookup is the fallback. A plain rename is the last
        // resort when neither yields a uri.
        Uri uri = data.getUriAt(2);
        if (uri == null) uri = MediaManager.getOtherItemUri(context, data.getSourcePath());
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:"+data.getSourcePath());
            File source = new File(data.getSourcePath());
            File dest = new File(data.getTaskName());
            return source.renameTo(dest);
        }
        return ManageAllFileLauncher.renameByUri(context, uri, data.getTaskName());
    }

    @Override
    protected boolean isInPath(String path) {
        // True only when source and destination both start with path, for example both under the
        // primary volume. That makes execute return 1 instead of trying the document route.
        return data.getSourcePath().startsWith(path) && data.getTaskName().startsWith(path);
    }

    @Override
    protected boolean tryRename(Context context, FileOperationTask task) {
        File source = new File(getPath());
        if (!source.exists()) return false;
        String newPath = data.getTaskName();
        if (FileOperationTask.isTaskCancelled(task)) {
            return false;
        }

        if (!source.renameTo(new File(newPath))) return false;
        // The result of renameTo is not taken alone; the destination must also exist afterwards.
        return new File(newPath).exists();
    }

    @Override
    protected boolean tryMove(Context context, FileOperationTask task) {
        try {
            String oldPath = data.getSourcePath();
            String newPath = data.getTaskName();
            String newName = FileUtils.getFileName(newPath);
            File sourceFile = new File(oldPath);
            if (!sourceFile.exists()) return false;
            File destFile = new File(data.getTaskName());
            if (!destFile.getParentFile().exists()) {
                if (FileOperationTask.isTaskCancelled(task)) {
                    return false;
                }

                DocumentUtils.createDocumentDirectory(context, destFile.getParent());
            }

            ContentResolver resolver = context.getContentResolver();
            String uriString = DocumentUtils.getDocumentUri(context, oldPath);
            if (uriString == null) return false;
            // renameDocument receives only the last name segment of newPath, and success is judged
            // by a non-null returned uri. A null document uri or any exception gives false.
            Uri uri = DocumentsContract.renameDocument(resolver, Uri.parse(uriString), newName);
            return uri != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
