/*
 * Maps java.io paths on non-primary storage roots onto Storage Access Framework documents, so
 * files there can be created, opened, checked and deleted. showDocumentTreeDialog asks the user to
 * pick a tree, and saveDocumentUri stores the volume part of that tree's URI in SharedPreferences.
 * getDocumentFile later rebuilds a tree URI from the stored value and walks, or creates, the path
 * below it. The root list and the preferences handle are static, filled lazily and shared by every
 * caller. The access, delete and stream helpers all build on getStorageRoots and getDocumentFile.
 */
package com.tormero.photoeditor.manager.save;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;
import com.tormero.photoeditor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdCardSaveHelper {
    private static SharedPreferences prefs;
    /**
     * Filled on the first getStorageRoots call and never cleared, so roots mounted later are not
     * seen while the process lives.
     */
    private static final List<String> cachedStorageRoots = new ArrayList<>();

    /**
     * Returns null when the path is under no cached root, its canonical path fails, no tree is
     * stored, or the tree is missing. Example: root "/storage/ABCD-1234" and path
     * ".../Pictures/Edit/x.jpg" walk Pictures, then Edit, creating each missing one as a
     * directory, then x.jpg, created as a file. The last segment becomes a directory instead when
     * isDirectory is true. Lookup happens one segment at a time with findFile.
     */
    public static DocumentFile getDocumentFile(Context context, File path, boolean isDirectory) {
        // On KitKat and older, no tree is used; the document simply wraps the java.io file.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT){
            return DocumentFile.fromFile(path);
        }

        String externalRoot = getStorageRoot(context, path);
        if (externalRoot == null) {
            return null;
        }

        boolean originalDirectory = false;
        String relativePath = null;
        try {
            String fullPath = path.getCanonicalPath();
            // Adding 1 to the root length skips the separator after the root, so relativePath has
            // no leading slash.
            if (!fullPath.equals(externalRoot)) {
                // 获得当前目录的相对文件目录
                relativePath = fullPath.substring(externalRoot.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            originalDirectory = true;
        }

        // 读取存储的content空间中的Uri地址
        String savedUri = loadDocumentUri();

        Uri treeUri = null;
        if (savedUri != null) {
            // Only the part after "tree/" is stored, so the prefix is added back here.
            treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + savedUri);
        }
        if (treeUri == null) {
            return null;
        }

        // start with root of SD card and then parse through document tree.

        // 获得树目录的dp
        DocumentFile Dp_document = DocumentFile.fromTreeUri(context, treeUri);
        if (Dp_document == null) return null;

        if (originalDirectory) {
            return Dp_document;
        }

        // The root case returned earlier without this check; a walk needs an existing tree root.
        if(!Dp_document.exists()) return null;

        // 路径创建其他的document 按照相对路径的点，去创建对应的document
        String[] parts = relativePath.split("/");
        for (int i = 0; i < parts.length; i++) {
            if (Dp_document == null) return null;

            DocumentFile nextDocument = Dp_document.findFile(parts[i]);
            if (nextDocument == null) {
                // A missing segment becomes a directory unless it is the last segment of a file
                // path. In that case it is created as a file with MIME type "image".
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = Dp_document.createDirectory(parts[i]);
                } else {
                    // 最后一级作为文件创建
                    nextDocument = Dp_document.createFile("image", parts[i]);
                }
            }
            Dp_document = nextDocument;
        }

        return Dp_document;
    }

    // 加载Document地址的Uri
    private static String loadDocumentUri() {
        // The preferences handle is created lazily from the application and shared with
        // storeDocumentUri.
        if (prefs == null) {
            prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        }
        return prefs.getString("key_document_uri", null);
    }

    /**
     * Skips index 0 (the primary root) and caches the rest. When nothing remains, it adds
     * "/storage/sdcard1", so the list is never empty. Callers get the cached list itself.
     */
    private static List<String> getStorageRoots(Context context) {
        List<String> list = cachedStorageRoots;
        if (list.size() > 0) {
            return list;
        }
        List<String> roots = FileUtils.getStoragePaths(context);

        for (int i = 0; i < roots.size(); i++) {
            // use only non-primary volumes:
            if (i > 0) {
                cachedStorageRoots.add(roots.get(i));
            }
        }
        if (cachedStorageRoots.isEmpty()) {
            cachedStorageRoots.add("/storage/sdcard1");
        }
        return list;
    }

    /**
     * Runs only on Lollipop and above. OK dismisses the dialog and opens the system tree picker.
     * Cancel only dismisses.
     */
    public static void showDocumentTreeDialog(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_view_show_document_tree, null);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .show();
            TextView OK = view.findViewById(R.id.dvsdt_textview_ok);
            OK.setTextColor(ContextCompat.getColor(activity, R.color.dialog_button_text));
            OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The picked tree comes back to this activity's onActivityResult with request
                    // code 8000.
                    activity.startActivityForResult(intent, 8000);
                }
            });
            TextView cancel = view.findViewById(R.id.dvsdt_textview_cancel);
            cancel.setTextColor(ContextCompat.getColor(activity, R.color.dialog_button_text));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    //存储document的拼接的uri了
    public static void saveDocumentUri(Uri treeUri) {

        // Returns without saving for a null, empty or non-external-storage URI.
        if(treeUri == null){
            return;
        }

        String fullUriPath = treeUri.toString();
        if (TextUtils.isEmpty(fullUriPath)) {
            return;
        }

        //判断是否为外部存储的树目录
        if (!fullUriPath.contains("content://com.android.externalstorage.documents/tree/")) {
            return;
        }

        String Mid_string = "content://com.android.externalstorage.documents/tree/";
        // Keeps the text after "tree/" up to and including the first "%3A", the URL-encoded colon.
        // Example: ".../tree/ABCD-1234%3APictures" stores "ABCD-1234%3A", so any subfolder the
        // user picked is dropped.
        String full_path = fullUriPath.substring(fullUriPath.indexOf(Mid_string) + Mid_string.length(), fullUriPath.indexOf("%3A") + 3);
        storeDocumentUri(full_path);
    }


    //保存document的拼接的uri了
    private static void storeDocumentUri(String uriString) {
        // Written with apply, so the save finishes asynchronously; loadDocumentUri reads through
        // the same handle.
        if (prefs == null) {
            prefs = ActivityTracker.getInstance().getApplication().getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        }
        prefs.edit()
                .putString("key_document_uri", uriString)
                .apply();
    }

    /**
     * A canonical-path prefix test against the non-primary roots only. An IOException is printed
     * and yields false.
     */
    public static boolean isInExternalRoot(Context context, File file) {
        List<String> roots = getStorageRoots(context);

        try {
            for (String root : roots) {
                if (file.getCanonicalPath().startsWith(root)) {
                    return true;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    // 判断是否需要SAF权限
    public static boolean needsSafPermission(Context context, String filesPath) {
        if (TextUtils.isEmpty(filesPath)) return false;
        File file = new File(filesPath);
        // Building the document here also creates any missing folders and file in the tree, so
        // this check is not read-only.
        if (isInExternalRoot(context, file)) {
            boolean isDirectory = file.isDirectory();
            DocumentFile document = getDocumentFile(context, file, isDirectory);

            // Paths on a non-primary root need SAF when no document can be built or it fails the
            // exists() check. Other paths need it only if the file is not writable.
            if (document == null) {
                // SAF中无法获得对应的document
                return true;
            }

            if(!document.exists()){
                return true;
            }
            return false;
        }else {
            return !file.canWrite();
        }
    }

    // 返回一个地址
    public static String getStorageRoot(Context context, File file) {
        // 外部的全都拿到了
        List<String> roots = getStorageRoots(context);
        // Returns the first cached root that prefixes the canonical path, or null. getDocumentFile
        // uses the result both to reject a path and to cut its relative part.
        try {
            for (String root : roots) {
                if (file.getCanonicalPath().startsWith(root)) {
                    return root;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    // 是否具有外部存储卡,Document访问权限
    public static boolean hasDocumentAccess(Context context, File file) {
        // Returns true only under a non-primary root when the document exists after
        // getDocumentFile. Because that call creates missing parts, true can mean the file was
        // just created; FileSaveTarget relies on this before opening its stream.
        if (file == null) return false;

        if (isInExternalRoot(context, file)) {
            boolean isDirectory = file.isDirectory();

            DocumentFile document = getDocumentFile(context, file, isDirectory);
            if (document != null && document.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores paths outside the non-primary roots. If the document was missing, getDocumentFile
     * creates it first and this call then deletes it.
     */
    public static void deleteDocument(Context context, File file) {
        if(file == null) return;
        if (isInExternalRoot(context, file)) {
            boolean isDirectory = file.isDirectory();

            DocumentFile document = getDocumentFile(context, file, isDirectory);
            if (document != null && document.exists()) {
                document.delete();
            }
        }
    }

    /**
     * Passes false for isDirectory, so the final segment is created as a file. Returns null when
     * no document exists or opening fails. Paths off those roots get a plain FileOutputStream.
     */
    public static OutputStream openOutputStream(Context c, File file) {
        OutputStream o = null;

        try {
            if (isInExternalRoot(c, file)) {
                DocumentFile document = getDocumentFile(c, file, false);
                if (document != null && document.exists()) {
                    o = c.getContentResolver().openOutputStream(document.getUri());
                }
            } else {
                o = new FileOutputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return o;
    }
}
