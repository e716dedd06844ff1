/*
 * Routes file reads, writes, copies and saves either through plain java.io streams or through the
 * Storage Access Framework. A path goes through a DocumentFile when it lies under
 * CameraStorage.rootPath and canWriteFile rejects it; otherwise a FileInputStream or
 * FileOutputStream is used. The document route builds a tree URI from a fixed prefix plus treeId,
 * so setTreeId must have stored an id first. findDocumentFile then walks that tree from its root,
 * creating missing entries. Failures surface as null streams or false results rather than
 * exceptions.
 */
package com.tormero.camera.model.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.tormero.camera.model.storage.writer.DataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalStorage extends AbstractStorage {
    private Context context;
    /**
     * Volume part of a granted tree URI, kept by setTreeId up to and including the encoded colon;
     * buildTreeUri appends it to the prefix.
     */
    private String treeId;

    public ExternalStorage(Context context) {
        this.context = context;
    }

    /**
     * Opens the destination before the source, so a destination that cannot be opened returns
     * false without touching the source. Bytes move in 1024-byte chunks, and both streams are
     * closed in finally, where a failed close is only logged.
     */
    private boolean copyFile(String src, String des) {
        OutputStream output = null;
        InputStream input = null;
        try {
            output = openWriteStream(des);
            if (output == null) {
                return false;
            }
            input = openInputStream(src);

            if (input != null) {
                byte[] bytes = new byte[1024];
                int len;
                while ((len = input.read(bytes)) != -1) {
                    output.write(bytes, 0, len);
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private OutputStream openWriteStream(String pathToFile) {
        OutputStream output = null;
        try {
            File file = new File(pathToFile);
            // Outside the storage root, or where java.io can write, a plain stream is used.
            // Otherwise the document is looked up, created as a file if missing, and opened
            // through the content resolver only if it reports writable. Null means no stream could
            // be opened.
            if (canWriteFile(file) || !isUnderStorageRoot(file)) {
                output = new FileOutputStream(file);
            } else {
                DocumentFile folder = findDocumentFile(file, false);
                if (folder != null && folder.canWrite()) {
                    output = context.getContentResolver().openOutputStream(folder.getUri());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return output;
    }

    private OutputStream openOutputStream(File parent) {
        OutputStream output = null;
        try {
            // Same routing as openWriteStream, but taking a File instead of a path.
            if (canWriteFile(parent) || !isUnderStorageRoot(parent)) {
                output = new FileOutputStream(parent);
            } else {
                DocumentFile folder = findDocumentFile(parent, false);
                if (folder != null && folder.canWrite()) {
                    output = context.getContentResolver().openOutputStream(folder.getUri());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return output;
    }

    public DocumentFile findDocumentFile(File rootFile, boolean directory) {
        // Up to KitKat the file is wrapped directly, without any tree URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(rootFile);
        }
        String rootPath = CameraStorage.rootPath;
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }
        // averagePath is the canonical path relative to rootPath, without the leading separator;
        // isSameLevel marks the root itself.
        String averagePath = null;
        boolean isSameLevel = false;
        try {
            String currentPath = rootFile.getCanonicalPath();
            if (!rootPath.equals(currentPath)) {
                // For example, root /r and file /r/a/b.jpg give a/b.jpg.
                averagePath = currentPath.substring(rootPath.length() + 1);
            } else {
                isSameLevel = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            isSameLevel = true;
        }
        Uri treeUri = Uri.parse(buildTreeUri());
        if (treeUri == null) {
            return null;
        }
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        if (tree == null) {
            return null;
        }
        if (isSameLevel) {
            return tree;
        }

        // Walk down the tree, creating missing entries along the way
        String[] split = averagePath.split("/");
        // Take a/b.jpg: a is found or created as a directory. b.jpg, as the last segment with
        // directory false, is created as a file with MIME type image. With directory true, every
        // missing segment becomes a directory.
        for (int i = 0; i < split.length; i++) {
            DocumentFile doc = tree.findFile(split[i]);
            if (doc == null) {
                if (i >= split.length - 1 && !directory) {
                    doc = tree.createFile("image", split[i]);
                } else {
                    doc = tree.createDirectory(split[i]);
                }
            }
            tree = doc;
        }
        return tree;
    }

    public String buildTreeUri() {
        return getTreeUriPrefix() + treeId;
    }

    public void setTreeId(String uri) {
        if (uri == null || "".equals(uri)) {
            return;
        }
        // Ignores URIs without the external-storage tree prefix, leaving any earlier treeId in
        // place.
        if (!uri.contains(getTreeUriPrefix())) {
            return;
        }
        // Keeps the text after the prefix up to and including the first %3A, the encoded colon:
        // prefix plus VOL%3Apics gives VOL%3A.
        treeId = uri.substring(getTreeUriPrefix().length(), uri.indexOf("%3A") + 3);
    }

    public boolean copyDirectory(File srcFile, File dstFile, String oldPath, String newPath, boolean recursive) {
        boolean success = true;
        // Non-recursive mode copies oldPath to newPath as a single file. srcFile and dstFile are
        // only passed along to the recursive calls.
        if (recursive) {
            File oldFile = new File(oldPath);
            // Lists children with java.io when that route can write the source, and otherwise
            // through the DocumentFile tree. Both branches copy files and recurse into
            // subdirectories, and the first failure returns false.
            if (canWriteFile(oldFile)) {
                String[] file = oldFile.list();
                File temp;
                for (int i = 0; i < file.length; i++) {
                    temp = new File(oldPath + File.separator + file[i]);
                    if (temp.isFile()) {
                        if (!copyFile(oldPath + File.separator + file[i], newPath + File.separator + temp.getName())) {
                            return false;
                        }
                    }
                    // 如果是子文件夹
                    if (temp.isDirectory()) {
                        if (!copyDirectory(srcFile, dstFile, oldPath + File.separator + file[i], newPath + File.separator + file[i], true)) {
                            return false;
                        }
                    }
                }
            } else {
                DocumentFile file = findDocumentFile(new File(oldPath), true);
                if (file == null) {
                    return false;
                }
                DocumentFile[] subFiles = file.listFiles();
                for (int i = 0; i < subFiles.length; i++) {
                    DocumentFile subFile = subFiles[i];
                    if (subFile.isFile()) {
                        if (!copyFile(oldPath + File.separator + subFiles[i].getName(), newPath + File.separator + subFile.getName())) {
                            return false;
                        }
                    }
                    // 如果是子文件夹
                    if (subFile.isDirectory()) {
                        if (!copyDirectory(srcFile, dstFile, oldPath + File.separator + subFiles[i].getName(), newPath + File.separator + subFiles[i].getName(), true)) {
                            return false;
                        }
                    }
                }
                return success;
            }
            return success;
        } else {
            return copyFile(oldPath, newPath);
        }
    }

    public InputStream openInputStream(String pathToFile) {
        InputStream input = null;
        try {
            File file = new File(pathToFile);
            // Reads follow the same routing as writes, so the document route still requires the
            // document to report writable.
            if (canWriteFile(file) || !isUnderStorageRoot(file)) {
                input = new FileInputStream(file);
            } else {
                DocumentFile folder = findDocumentFile(file, false);
                if (folder != null && folder.canWrite()) {
                    input = context.getContentResolver().openInputStream(folder.getUri());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return input;
    }

    public String getTreeUriPrefix() {
        return "content://com.android.externalstorage.documents/tree/";
    }

    public boolean saveData(String save, byte[] outputData, DataWriter writer) {
        OutputStream output = null;
        File file = new File(save);
        File parent = file.getParentFile();
        // The return value is ignored. The call matters because findDocumentFile, with directory
        // true, can create the missing parent folders in the tree under the root.
        canAccessDocument(parent);
        output = openOutputStream(file);
        if (output == null) {
            return false;
        }
        if (writer != null) {
            try {
                // The writer gets the open stream, which is closed here whatever the outcome; a
                // writer exception returns false.
                writer.write(outputData, output);
            } catch (Exception e) {
                Log.e("AbstractSDcard", "Failed to write data", e);
                return false;
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // writeToStream closes the stream itself.
            return writeToStream(output, outputData);
        }
        return true;
    }

    public boolean isDocumentWritable(File parent) {
        boolean isWritable = false;

        // Paths outside the root are reported as not writable without any lookup.
        if (isUnderStorageRoot(parent)) {
            DocumentFile doc = findDocumentFile(parent, true);
            if (doc != null) {
                isWritable = doc.canWrite();
            }
        }
        return isWritable;
    }

    public boolean canAccessDocument(File parent) {
        boolean canAccess = false;
        if (isUnderStorageRoot(parent)) {
            DocumentFile doc = findDocumentFile(parent, true);
            if (doc != null && doc.canWrite()) {
                canAccess = true;
            }
        }
        return canAccess;
    }

    public static boolean isUnderStorageRoot(File file) {
        try {
            // A plain string prefix test against rootPath; an empty or null rootPath makes every
            // path count as outside. The canonical form resolves links and dot segments before the
            // comparison.
            return !TextUtils.isEmpty(CameraStorage.rootPath) && file.getCanonicalPath().startsWith(CameraStorage.rootPath);
        } catch (IOException e) {
            // fall back to the absolute path
        }
        return !TextUtils.isEmpty(CameraStorage.rootPath) && file.getAbsolutePath().startsWith(CameraStorage.rootPath);
    }
}
