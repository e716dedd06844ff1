/*
 * Counts write access to its path as success for the plain-file step and falls back to
 * DocumentUtils.moveDocument, with BaseOperation.execute choosing the step. On API 30+ without
 * manage-all-files access, FileOperationTask handles batches that start with this type separately.
 */
package com.tormero.file.operation;

import android.content.Context;

import com.tormero.file.api.TaskUriSource;
import com.tormero.file.util.DocumentUtils;
import com.tormero.file.util.FileTransferUtils;

public class SimpleFileOperation<T extends TaskUriSource> extends BaseOperation<T> {

    public SimpleFileOperation(T data) {
        super(data);
    }

    @Override
    protected boolean tryRename(Context context, FileOperationTask task) {
        return FileTransferUtils.hasWriteAccess(getPath(), task);
    }

    @Override
    protected boolean tryMove(Context context, FileOperationTask task) {
        return DocumentUtils.moveDocument(context, getPath(), task);
    }
}
