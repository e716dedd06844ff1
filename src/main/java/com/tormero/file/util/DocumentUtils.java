package com.tormero.file.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import com.tormero.file.media2.FileTypeResolver;
import com.tormero.file.media2.MediaManager;
import com.tormero.file.operation.FileOperationTask;
import com.tormero.file.permission.SdcardUriStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过用户授权的SD卡目录树（SAF）操作文件
 */
public class DocumentUtils {

    private static final String TREE_PREFIX = "content://com.android.externalstorage.documents/tree/";

    /**
     * The document uri of path inside the granted tree, or null when no tree is granted or path
     * lies on no secondary volume. The stored tree id ends with the encoded ':' ("XXXX-XXXX%3A").
     */
    public static String getDocumentUri(Context context, String path) {
        String treeId = SdcardUriStore.getInstance().getTreeUri();
        if (TextUtils.isEmpty(treeId) || path == null) {
            return null;
        }
        String root = null;
        for (String volume : StorageVolumes.getVolumePaths(context)) {
            if (!volume.equals(StorageVolumes.getPrimaryVolumePath(context))
                    && (path.equals(volume) || path.startsWith(volume + "/"))) {
                root = volume;
                break;
            }
        }
        if (root == null) {
            return null;
        }
        String relative = path.length() > root.length() ? path.substring(root.length() + 1) : "";
        return TREE_PREFIX + treeId + "/document/" + treeId + Uri.encode(relative);
    }

    /**
     * Creates dirPath and its missing parents in the granted tree.
     */
    public static boolean createDocumentDirectory(Context context, String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            return true;
        }
        String parent = dir.getParent();
        if (parent == null || !createDocumentDirectory(context, parent)) {
            return false;
        }
        String parentUri = getDocumentUri(context, parent);
        if (parentUri == null) {
            return false;
        }
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), Uri.parse(parentUri),
                    DocumentsContract.Document.MIME_TYPE_DIR, dir.getName()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves source to dest through the tree: dest is created as a document, filled, and the
     * source document deleted. With isMedia the media row of the old path is removed as well.
     * Returns the new document's uri, or null on failure or cancel.
     */
    public static String transferDocument(Context context, File source, File dest, boolean isMedia, FileOperationTask task) {
        String result = copyDocument(context, source, dest, task);
        if (result == null) {
            return null;
        }
        String sourceUri = getDocumentUri(context, source.getAbsolutePath());
        if (sourceUri != null) {
            deleteQuietly(context.getContentResolver(), Uri.parse(sourceUri));
        } else {
            source.delete();
        }
        if (isMedia) {
            MediaManager.getInstance().deleteMedia(source.getAbsolutePath());
        }
        return result;
    }

    /**
     * Copies source to dest through the tree. Returns the new document's uri, or null on failure
     * or cancel.
     */
    public static String copyDocument(Context context, File source, File dest, FileOperationTask task) {
        if (!createDocumentDirectory(context, dest.getParent())) {
            return null;
        }
        String parentUri = getDocumentUri(context, dest.getParent());
        if (parentUri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri destUri = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            String mimeType = FileTypeResolver.resolve(dest.getName()).mimeType;
            destUri = DocumentsContract.createDocument(resolver, Uri.parse(parentUri),
                    mimeType != null ? mimeType : "application/octet-stream", dest.getName());
            if (destUri == null) {
                return null;
            }
            in = new FileInputStream(source);
            out = resolver.openOutputStream(destUri);
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (FileOperationTask.isTaskCancelled(task)) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileTransferUtils.close(out);
            out = null;
            if (destUri != null) {
                deleteQuietly(resolver, destUri);
            }
            return null;
        } finally {
            FileTransferUtils.close(in);
            FileTransferUtils.close(out);
        }
        return destUri.toString();
    }

    /**
     * Deletes path through the tree; true when it no longer exists.
     */
    public static boolean moveDocument(Context context, String path, FileOperationTask task) {
        if (FileOperationTask.isTaskCancelled(task)) {
            return false;
        }
        String uri = getDocumentUri(context, path);
        if (uri == null) {
            return false;
        }
        deleteQuietly(context.getContentResolver(), Uri.parse(uri));
        return !new File(path).exists();
    }

    private static void deleteQuietly(ContentResolver resolver, Uri uri) {
        try {
            DocumentsContract.deleteDocument(resolver, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
