/*
 * Static file helpers for the gallery. They build ImageEntity records from paths on disk, pick
 * free album names under the album directory, check free space before a copy, remove empty album
 * folders, classify files by extension and resolve a cache directory. Album paths come from
 * StoragePaths.getAlbumDir.
 */
package com.tormero.gallery.util;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FileUtils {

    public static ImageEntity createImageEntity(String path, int type, int width, int height, long duration) {
        File file = new File(path);

        ImageEntity item = new ImageEntity();
        item.setType(type);
        item.setPath(path);
        // Hashing the lower-cased parent path puts folders that differ only in letter case into
        // the same bucket id.
        item.setBucketId(file.getParent().toLowerCase().hashCode());
        item.setLastModified(file.lastModified());
        item.setBucketName(file.getParentFile().getName());
        item.setWidth(width);
        item.setHeight(height);
        // java.io.File reports 0 for length and lastModified when the file does not exist.
        item.setSize(file.length());
        item.setDuration(duration);

        return item;
    }

    public static String generateAlbumName(Context context) {
        List albums = ImageRepository.getInstance().getAlbums(false);
        String name;
        // Tries "<album name> 1" up to 999 and returns the first one whose album path is not
        // taken, or "" when all are taken.
        for (int i = 1; i < 1000; i++) {
            name = context.getString(R.string.album_name) + " " + i;
            if (!AlbumHelper.containsAlbumPath(albums, StoragePaths.getAlbumDir() + name)) {
                return name;
            }
        }
        return "";
    }

    public static String getCameraPath(String name) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera" + "/" + name;
    }

    public static void deleteEmptyDirs() {
        File albumDir = new File(StoragePaths.getAlbumDir());
        File[] files = albumDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        if (files == null) {
            return;
        }
        if (files.length == 0) {
            return;
        }
        // delete all the empty dirs
        for (File f : files) {
            if (f.isDirectory()) {
                // File.delete removes a directory only when it is empty, so folders with content
                // stay.
                f.delete();
            }
        }
    }

    public static boolean hasEnoughSpace(Context context, List<ImageEntity> imgs, String savePath) {
        // calculate the total size of img
        long size = 0;
        for (ImageEntity img : imgs) {
            size += img.getSize();
        }

        // get the store root path, there maybe multiple rootPaths on one device
        List<String> rootPaths = com.lb.library.FileUtils.getExternalVolumePaths(
                ActivityTracker.getInstance().getApplication());
        // find the correct root path from rootPaths
        String rootPathTo = savePath;
        // Picks the last volume root that appears in savePath; if none matches, savePath itself is
        // queried for free space.
        for (String rootPath : rootPaths) {
            if (savePath.contains(rootPath)) {
                rootPathTo = rootPath;
            }
        }

        // calculate the available size of saveRootPath
        com.lb.library.FileUtils.StorageInfo storageFileWrapper = com.lb.library.FileUtils.getStorageInfo(rootPathTo);

        // Equal sizes count as not enough, so the free space must be strictly larger than the
        // total.
        boolean enough = storageFileWrapper.availableSize > size;

        if (!enough) {
            String text = context.getString(R.string.space_out_of_operation,
                    Formatter.formatFileSize(context, size).toUpperCase(),
                    Formatter.formatFileSize(context, storageFileWrapper.availableSize).toUpperCase());
            ToastUtils.showShort(context, text);
        }

        return enough;
    }


    public static File getAlbumFile(String name) {
        return new File(StoragePaths.getAlbumDir(), name + File.separator);
    }

    public static boolean touchFile(String fromPath) {
        boolean succ = false;
        try {
            // Returns false both when the system refuses the timestamp change and when it throws.
            succ = new File(fromPath).setLastModified(System.currentTimeMillis());
        } catch (Exception e) {
            succ = false;
        }

        return succ;
    }

    public static String getFileName(String filePath) {
        if (filePath == null) {
            return "";
        }
        return new File(filePath).getName();
    }

    public static String getParentPath(String filePath) {
        if (filePath == null) {
            return "";
        }
        // Gives null, not "", for a path with no parent part.
        return new File(filePath).getParent();
    }

    public static boolean isGif(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif");
    }

    public static boolean isSvg(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".svg");
    }

    public static boolean isTif(String path) {
        // Matches only the ".tif" suffix, ignoring case.
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".tif");
    }

    public static boolean isGifEntity(ImageEntity item) {
        if (!item.isImage()) {
            return false;
        }

        // Trashed or hidden items are checked by their stored path, and all other items by their
        // normal path.
        String src = !item.isTrashed() && !item.isHidden() ? item.getPath() : item.getStoredPath();

        return isGif(src);
    }

    public static boolean isSvgEntity(ImageEntity item) {
        if (!item.isImage()) {
            return false;
        }

        String src = !item.isTrashed() && !item.isHidden() ? item.getPath() : item.getStoredPath();

        return isSvg(src);
    }

    public static long getParentLastModified(String path) {
        String parent = new File(path).getParent();
        return new File(parent).lastModified();
    }

    public static String getCacheDir(String name) {
        Application application = ActivityTracker.getInstance().getApplication();
        // Tries the app's folder under external storage first; if it is missing and cannot be
        // created, getExternalCacheDir is used when it returns non-null.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/" + application.getPackageName() + "/cache/");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                try {
                    File d = application.getExternalCacheDir();
                    if (d != null) {
                        dir = d;
                    }
                } catch (Exception e) {
                    DebugFlags.logError("GiftUtils", e);
                }
            }
        }
        // Appends name with a trailing slash, but does not create that subfolder.
        return dir.getAbsolutePath() + "/" + name + "/";
    }
}
