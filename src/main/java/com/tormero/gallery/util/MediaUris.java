/*
 * Turns gallery file paths into Uris for sharing and editing, preferring MediaStore content Uris
 * and falling back to file or FileProvider Uris. getMediaUris looks up many items in one query,
 * queryOrInsertImageUri finds or adds a single image row, and isRestrictedPath decides on Android
 * 11 and later whether a path lies outside the public media folders the app may change without
 * all-files access.
 */
package com.tormero.gallery.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lb.library.DbUtil;
import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.file.permission.ManageAllFileLauncher;
import com.tormero.gallery.entity.ImageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUris {

    public static Uri getFileUri(Context context, String path) {
        File file = new File(path);
        // From Android N, file Uris are built through FileProvider with the authority stored in
        // resources; older versions use a plain file Uri.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context,
                context.getString(R.string.file_provider_authorities), file) : Uri.fromFile(file);
    }

    public static ArrayList<Uri> getMediaUris(Context context, List<ImageEntity> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Builds one "[_data]=?" clause per item joined by OR, so three items give three clauses
        // and three matching arguments.
        StringBuilder selectBuilder = new StringBuilder();
        String[] selectionArgs = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                selectBuilder = new StringBuilder("[_data]=?");
            } else {
                selectBuilder.append(" OR [_data]=?");
            }
            selectionArgs[i] = items.get(i).getPath();
        }

        Cursor cursor = null;
        try {
            // Queries the shared Files table so that images, videos and other files are all found
            // in one pass.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{BaseColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE}, selectBuilder.toString(),
                    selectionArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                int type = cursor.getInt(1);
                // Each row's media type picks the Images, Video or generic Files collection for
                // its content Uri.
                if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                } else {
                    uris.add(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
                }
            }
        } catch (Exception e) {

            // On a failed query the list may be short, which sends the result to the file Uri
            // fallback below.
            e.printStackTrace();
        } finally {
            DbUtil.closeQuietly(cursor);
        }

        // Falls back to file URIs for all items when fewer rows matched than there are items.
        return uris.size() < items.size() ? toFileUris(context, items) : uris;
    }

    public static boolean isRestrictedPath(Context context, String path, boolean isVideo) {
        // Before Android 11 nothing is treated as restricted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        if (ManageAllFileLauncher.isManageAllFilesGranted()) {
            return false;
        }

        // 挂载点一定不能删除或修改
        if (FileUtils.isMountPoint(context, path)) {
            return true;
        }

        // Videos may live under Pictures, Movies or DCIM, while images may live only under
        // Pictures or DCIM.
        if (isVideo) {
            List<String> picturesAndMoviesDirPaths = getMediaDirPaths(context);
            for (String prefix : picturesAndMoviesDirPaths) {
                if (path.startsWith(prefix)) {
                    return false;
                }
            }
        } else {
            List<String> picturesAndDcimDirPaths = getPicturesAndDcimPaths(context);
            for (String dirPath : picturesAndDcimDirPaths) {
                if (path.startsWith(dirPath)) {
                    return false;
                }
            }
        }
        // Any path that matches no allowed prefix is restricted.
        return true;
    }

    /**
     * Returns the Pictures and DCIM prefixes for every external volume, two entries per volume.
     */
    private static List<String> getPicturesAndDcimPaths(Context context) {
        List<String> prefixes = new ArrayList<>();
        List<String> externalVolumePaths = FileUtils.getExternalVolumePaths(context);
        for (String externalPath : externalVolumePaths) {
            prefixes.add(externalPath.concat("/" + Environment.DIRECTORY_PICTURES)); // ex /storage/XXXX-XXXX/Pictures
            prefixes.add(externalPath.concat("/" + Environment.DIRECTORY_DCIM));    // ex /storage/XXXX-XXXX/DCIM
        }
        return prefixes;
    }

    /**
     * Like the image list, but with Movies added, giving three entries per volume.
     */
    private static List<String> getMediaDirPaths(Context context) {
        List<String> prefixes = new ArrayList<>();
        List<String> externalVolumePaths = FileUtils.getExternalVolumePaths(context);
        for (String externalPath : externalVolumePaths) {
            prefixes.add(externalPath.concat("/" + Environment.DIRECTORY_PICTURES)); // ex /storage/XXXX-XXXX/Pictures
            prefixes.add(externalPath.concat("/" + Environment.DIRECTORY_MOVIES));   // ex /storage/XXXX-XXXX/Movies
            prefixes.add(externalPath.concat("/" + Environment.DIRECTORY_DCIM));    // ex /storage/XXXX-XXXX/DCIM
        }
        return prefixes;
    }


    public static Uri queryOrInsertImageUri(Context context, String path) {
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{path}, null);

            if (cursor != null) {
                // Only the first matching row is used, and its id is appended to the images
                // content Uri.
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(0);
                    cursor.close();
                    return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
                }
                cursor.close();
            }

            // If no row exists, a new image row is inserted with just the path; insert may return
            // null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, falls back to a file Uri for the path.
            return path != null ? getFileUri(context, path) : Uri.parse("");
        }


    }


    /**
     * Gives one Uri per item, in item order.
     */
    public static ArrayList<Uri> toFileUris(Context context, List<ImageEntity> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageEntity item : items) {
            uris.add(getFileUri(context, item.getPath()));
        }
        return uris;
    }
}
