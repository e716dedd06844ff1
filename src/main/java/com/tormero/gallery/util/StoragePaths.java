/*
 * Builds the fixed folder paths the gallery uses: hidden-file folders under the external storage
 * root, the album folder under the public Pictures directory and a relative camera album path.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.os.Environment;

public class StoragePaths {

    /**
     * Resolved once when the class loads, and reused by getAlbumDir after that.
     */
    private static final String picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    public static String getHiddenFileDir() {
        return Environment.getExternalStorageDirectory() + "/FileManager/HiddenFile/";
    }

    public static String getHiddenFileDirForPackage(Context context) {
        return Environment.getExternalStorageDirectory() + "/FileManager/HiddenFile/" +context.getPackageName();
    }

    public static String getAlbumDir() {
        // The trailing slash lets callers append an album name directly, as generateAlbumName
        // does.
        return picturesDir + "/Album/";
    }

    public static String getCameraAlbumPath() {
        // A relative path string, not rooted at any storage volume.
        return "/Pictures/Camera/Album";
    }

}
