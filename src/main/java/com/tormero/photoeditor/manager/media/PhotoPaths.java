/*
 * Path helpers for photos: looking up a Photo by its path, resolving a content Uri to a file path
 * through the DATA column, and choosing the extension for saved output. Both extension methods
 * share one rule. An output-format setting of 1 forces jpg and 2 forces png. Any other value keeps
 * the source extension if it is jpg, jpeg or png, and otherwise uses jpg.
 */
package com.tormero.photoeditor.manager.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ListUtils;

import java.util.List;

/**
 * Utilities for path of photo.
 */
public class PhotoPaths {
    /**
     * Output format of saved photo.
     */
    public static String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png" };
    
    /**
     * Returns the first photo whose data path equals path exactly, or null for an empty list, an
     * empty path or no match.
     */
    public static Photo findPhoto(List<Photo> photos, String path) {
        if (!ListUtils.isEmpty(photos) && !TextUtils.isEmpty(path)) {
            for (Photo photo : photos) {
                if (photo.getData().equals(path)) {
                    return photo;
                }
            }
        }
        return null;
    }
    
    /**
     * Resolve a specific {@link Uri} to a file path.
     * 
     * @param context The Context to use.
     * @param contentUri The Uri to get path.
     * @return The path of the Uri.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null) {
                // Only the first row is read. If the cursor is empty, getString throws, and the
                // catch leads to the null return.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(idx);
            }
            else {
                // When the resolver returns no cursor, the method falls back to the Uri's own path
                // component.
                return contentUri.getPath();
            }
        }
        catch (Exception e) {
            if(DebugFlags.debug) {
                e.printStackTrace();
            }
        }
        finally {
            DbUtil.closeQuietly(cursor);
        }
        // Reached only after an exception, such as a missing DATA column.
        return null;
    }
    
    public static String getFileExtension(String filePath) {
        final int formatIndex = AppSettings.getInstance().getOutputFormat();
        if(formatIndex == 1) {
            return PhotoPaths.IMAGE_EXTENSIONS[0];
        }
        else if(formatIndex == 2) {
            return PhotoPaths.IMAGE_EXTENSIONS[2];
        }
        
        // With a format setting other than 1 or 2, the source extension is kept only if it exactly
        // equals one of IMAGE_EXTENSIONS.
        String newFileExtension = FileUtils.getFileExtension(filePath);
        for (String ext : PhotoPaths.IMAGE_EXTENSIONS) {
            if (newFileExtension.equals(ext)) {
                return newFileExtension;
            }
        }
        return PhotoPaths.IMAGE_EXTENSIONS[0];
    }
    
    /**
     * If all the photos has the same extension, then return this extension; else,
     * return common extension: jpg.
     */
    public static String getCommonExtension(List<Photo> photos) {
        final int formatIndex = AppSettings.getInstance().getOutputFormat();
        if(formatIndex == 1) {
            return PhotoPaths.IMAGE_EXTENSIONS[0];
        }
        else if(formatIndex == 2) {
            return PhotoPaths.IMAGE_EXTENSIONS[2];
        }
        
        String commonExtension = null;
        // The first photo sets the candidate, which stays null if its extension is unsupported.
        // Any later photo with a different extension returns jpg at once. For example, jpeg and
        // jpeg give jpeg, while jpeg and png give jpg.
        for (int i = 0; i < photos.size(); i++) {
            Photo photo = photos.get(i);
            String extension = FileUtils.getFileExtension(photo.getData());
            if(i == 0) {
                for (String ext : PhotoPaths.IMAGE_EXTENSIONS) {
                    if (extension.equals(ext)) {
                        commonExtension = extension;
                        break;
                    }
                }
            }
            else if(!extension.equals(commonExtension)) {
                return PhotoPaths.IMAGE_EXTENSIONS[0];
            }
        }
        // Covers an empty list and a single photo whose extension is unsupported.
        if(commonExtension == null) {
            commonExtension = PhotoPaths.IMAGE_EXTENSIONS[0];
        }
        return commonExtension;
    }
}
