/*
 * Renames one item to the path in getTaskName(), through the chain in BaseOperation.execute. The
 * chain tries File.renameTo after creating missing parent directories, then a document-tree
 * rename, or on API 30+ without manage-all-files access a rename through the media uri.
 * Cancellation checks go through FileOperationTask.isTaskCancelled, so they also wait out a pause.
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

public class FileRenameOperation<T extends TaskPathInfo> extends BaseOperation<T> {

    public FileRenameOperation(T data) {
        super(data);
    }

    @Override
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        // Uri slot 2, or a media lookup, supplies the uri. The whole data object is passed to
        // renameByUri, and without a uri a plain rename is tried.
        Uri uri = data.getUriAt(2);
        if (uri == null) uri = MediaManager.getOtherItemUri(context, data.getSourcePath());
        if (uri == null) {
            Log.e("FileOperation", "Can't find Media Uri for file:"+data.getSourcePath());
            File source = new File(data.getSourcePath());
            File dest = new File(data.getTaskName());
            return source.renameTo(dest);
        }
        return ManageAllFileLauncher.renameByUri(context, uri, data);
    }

    @Override
    protected boolean isInPath(String path) {
        // Both paths must lie under the given root for execute to treat the item as on the primary
        // volume and return 1.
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

        File destFile = new File(newPath);
        File destDir = destFile.getParentFile();
        if (destDir != null && !destDir.exists()) {
            // The result of mkdirs is ignored; if the directory is still missing, renameTo fails
            // and the method returns false.
            destDir.mkdirs();
        }

        if (!source.renameTo(destFile)) return false;
        return new File(newPath).exists();
    }

    @Override
    protected boolean tryMove(Context context, FileOperationTask task) {
        try {
            File sourceFile = new File(getPath());
            if (!sourceFile.exists()) return false;
            String newPath = data.getTaskName();
            // renameDocument changes only the display name within the document's current parent. A
            // newPath in another directory therefore cannot pass the existence check at the end.
            String newName = FileUtils.getFileName(newPath);
            if (FileOperationTask.isTaskCancelled(task)) {
                return false;
            }
            ContentResolver resolver = context.getContentResolver();
            String uriString = DocumentUtils.getDocumentUri(context, getPath());
            // Rename errors are printed and fail the move. Otherwise the result comes from whether
            // the new path exists afterwards.
            try {
                DocumentsContract.renameDocument(resolver, Uri.parse(uriString), newName);
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return new File(newPath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
