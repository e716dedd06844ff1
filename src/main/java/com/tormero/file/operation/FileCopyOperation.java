/*
 * Copies one source file to the target path and leaves the source in place by filling the base
 * operation's hooks with copy strategies. isAlreadyDone writes a new media-store item at the
 * target from the source, tryRename copies by file paths, and tryMove copies through the granted
 * document tree. Each of these checks the task for cancellation and reports success as a boolean.
 * isInPath tells whether both the source and the target lie under a given path.
 */
package com.tormero.file.operation;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tormero.file.api.TaskPathInfo;
import com.tormero.file.media2.FileTypeResolver;
import com.tormero.file.util.DocumentUtils;
import com.tormero.file.util.FileTransferUtils;
import com.tormero.file.util.MediaUriUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 复制一个item到getTaskName()，源文件保留
 */
public class FileCopyOperation<T extends TaskPathInfo> extends BaseOperation<T> {

    public FileCopyOperation(T data) {
        super(data);
    }

    /**
     * Without all-files access the copy is a new media item at the target, filled from the
     * source.
     */
    @Override
    protected boolean isAlreadyDone(Context context, FileOperationTask task) {
        File source = new File(data.getSourcePath());
        File dest = new File(data.getTaskName());
        // The target folder must lie under the primary storage root, because RELATIVE_PATH is
        // measured from it; the source must be a plain file.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String parent = dest.getParent();
        if (!source.isFile() || parent == null || !parent.startsWith(root)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dest.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, FileTypeResolver.resolve(dest.getName()).mimeType);
        // Worked case: root /storage/emulated/0 and parent /storage/emulated/0/DCIM/Copies give
        // "DCIM/Copies/", with leading slashes stripped and one trailing slash added.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent.substring(root.length()).replaceFirst("^/+", "") + "/");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The media collection is chosen from the target path; a null uri means the provider
            // refused to create the row.
            uri = resolver.insert(MediaUriUtil.getContentUri(context, dest.getPath()), values);
            if (uri == null) {
                return false;
            }
            in = new FileInputStream(source);
            out = resolver.openOutputStream(uri);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Cancellation is checked before each 64 KiB chunk and raised as an exception, so
                // the catch below removes the half-written item.
                if (FileOperationTask.isTaskCancelled(task)) {
                    throw new java.io.IOException("cancelled");
                }
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The inserted row is deleted on any failure, so no partial media item is left behind.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    @Override
    protected boolean isInPath(String path) {
        // This is a plain prefix test, so path "/a/b" also matches "/a/bc/x".
        return data.getSourcePath().startsWith(path) && data.getTaskName().startsWith(path);
    }

    @Override
    protected boolean tryRename(Context context, FileOperationTask task) {
        if (FileOperationTask.isTaskCancelled(task)) {
            return false;
        }
        String resultPath = FileTransferUtils.copyFile(new File(data.getSourcePath()), new File(data.getTaskName()), task);
        return !TextUtils.isEmpty(resultPath);
    }

    @Override
    protected boolean tryMove(Context context, FileOperationTask task) {
        File source = new File(data.getSourcePath());
        if (!source.exists() || FileOperationTask.isTaskCancelled(task)) {
            return false;
        }
        String resultUri = DocumentUtils.copyDocument(context, source, new File(data.getTaskName()), task);
        return !TextUtils.isEmpty(resultUri);
    }
}
