/*
 * Runs one file item through a fixed chain of fallbacks and reports 0, 1 or 2 to its caller.
 * Subclasses supply three attempts: a plain-file attempt (tryRename), a document-tree attempt
 * (tryMove) and a media-store path (isAlreadyDone). execute chooses among them by API level,
 * manage-all-files access, the storage volumes present and whether a tree uri has been stored.
 */
package com.tormero.file.operation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tormero.file.api.TaskUriSource;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.file.permission.SdcardUriStore;
import com.tormero.file.util.StorageVolumes;

import java.util.List;

public abstract class BaseOperation<T extends TaskUriSource> implements Operation<T> {
    protected T data;

    BaseOperation(T data) {
        this.data = data;
    }

    @Override
    public String getPath() {
        return data.getSourcePath();
    }

    @Override
    public T getData() {
        return data;
    }

    protected abstract boolean tryRename(Context context, FileOperationTask task);
    protected abstract boolean tryMove(Context context, FileOperationTask task);

    /**
     * The default reports failure, so on API 30+ without manage-all-files access execute returns 1
     * for any subclass that does not override this.
     */
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        return false;
    }

    protected boolean isInPath(String path) {
        return getPath().startsWith(path);
    }

    /**
     * Returns 0 on success, 1 on failure and 2 when tree uri access still has to be granted.
     */
    @Override
    public int execute(Context context, boolean permitted, FileOperationTask task) {
        if (TextUtils.isEmpty(getPath())) return 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ManageAllFileLauncher.isManageAllFilesGranted()) {
            if (isAlreadyDone(context, task)) return 0;
            return 1;
        }
        if (tryRename(context, task)) return 0;
        List<String> roots = StorageVolumes.getVolumePaths(context);
        // The document route is tried only with at least two volumes and only when the item is not
        // on the primary volume; isInPath returning true also ends in 1.
        if (roots.isEmpty() || roots.size() < 2) return 1;
        String dataRoot = StorageVolumes.getPrimaryVolumePath(context);
        if (isInPath(dataRoot)) return 1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return 1;
        boolean hasGranted = !TextUtils.isEmpty(SdcardUriStore.getInstance().getTreeUri());
        if (!hasGranted) return 2;
        boolean moveResult = tryMove(context, task);
        // When permitted is true, a failed move becomes 2 so the caller can ask once for tree
        // access and retry. When it is false, the failure is final as 1.
        if (!moveResult && permitted) return 2;
        return moveResult ? 0 : 1;
    }
}
