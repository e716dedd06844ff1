/*
 * Serves media items to other apps through a ContentProvider. Each URI is resolved by its path
 * against a static map of ImageEntity records. getType derives a MIME type from the item's display
 * name, query returns a one-row cursor with the display name and size, and openFile returns a
 * descriptor for the entity's file. All three return null when the path has no map entry or the
 * entity has no path; insert, delete and update change nothing.
 */
package com.tormero.gallery.module.hide.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tormero.file.util.FilePathUtil;
import com.tormero.gallery.entity.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class PrivacyProvider extends ContentProvider {

    /**
     * Default columns for query when the caller passes a null projection.
     */
    private static final String[] projection = new String[]{
            "_display_name",
            "_size",
    };

    /**
     * Shared by every instance of the provider and keyed by Uri.getPath(), which includes the
     * leading slash, e.g. "/items/5".
     */
    private static final Map<String, ImageEntity> entities = new HashMap<>();

    /**
     * Turns the string modes of openFile into ParcelFileDescriptor flags, e.g. "wt" becomes
     * create, truncate and write-only, and "wa" appends instead of truncating. Any other string
     * returns 0, with no flag set.
     */
    private static int toOpenMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                    | ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND
                    | ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        }
        if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        return 0;
    }

    /**
     * Takes the last path segment of the path that FilePathUtil.buildDisplayPath builds from the
     * entity's path and source path; an entity without a path gives "".
     */
    private String getDisplayName(ImageEntity entity) {
        String title = entity.getPath();
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        title = FilePathUtil.buildDisplayPath(title, entity.getSourcePath());
        File file = new File(title);

        return file.getName();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        final ImageEntity entity = entities.get(uri.getPath());
        if (entity == null) {
            return null;
        }

        final String title = getDisplayName(entity);
        // The extension is the text after the last dot: "IMG_1.jpg" gives "jpg", which MimeTypeMap
        // maps to image/jpeg. A name with no dot or an unknown extension falls back to
        // application/octet-stream.
        final int idx = title.lastIndexOf('.');
        if (idx >= 0) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            final String ext = title.substring(idx + 1);
            final String mimeType = mime.getMimeTypeFromExtension(ext);
            if (mimeType != null) {
                return mimeType;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        final ImageEntity entity = entities.get(uri.getPath());
        if (entity == null) {
            return null;
        }

        final String path = entity.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Checking existence first makes a missing file return null without reaching
        // ParcelFileDescriptor.open.
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        try {
            return ParcelFileDescriptor.open(file, toOpenMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final ImageEntity entity = entities.get(uri.getPath());
        if (entity == null) {
            return null;
        }

        final String path = entity.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (projection == null) {
            projection = PrivacyProvider.projection;
        }

        final File file = new File(path);
        final String name = getDisplayName(entity);

        // Only _display_name and _size get values; any other requested column stays null in the
        // row.
        String[] cols = new String[projection.length];
        Object[] values = new Object[cols.length];
        System.arraycopy(projection, 0, cols, 0, cols.length);
        for (int i = 0, count = cols.length; i < count; i++) {
            // 显示文件名
            if ("_display_name".equals(cols[i])) {
                values[i] = name;
            } else if ("_size".equals(cols[i])) {
                // File.length() reports 0 for a file that does not exist, so the row still builds.
                values[i] = file.length();
            }
        }

        MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return -1;
    }
}
