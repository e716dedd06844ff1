/*
 * Static helpers for file paths and folders: existence checks that accept null, name and extension
 * extraction by string position, directory listing with or without recursion, and cache paths for
 * downloaded resources. The name, extension and parent helpers work on the path string alone; the
 * existence and listing helpers read the disk.
 */
package com.tormero.photoeditor.utils;

import android.text.TextUtils;

import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils {


    public static File toFileOrNull(String pathname) {
        return TextUtils.isEmpty(pathname) ? null : new File(pathname);
    }

    /**
     * Splits on the last '/', not on File.separator, so a bare name such as pic.jpg yields "". For
     * /a/b/pic.jpg it yields pic.jpg, or pic without the extension, and archive.tar.gz loses only
     * .gz.
     */
    public static String getFileName(String path, boolean withExtension) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash == -1) {
            return "";
        }
        String name = path.substring(lastSlash + 1);
        if (withExtension) {
            return name;
        } else {
            int lastDot = name.lastIndexOf(".");
            if (lastDot == -1) {
                return name;
            }
            return name.substring(0, lastDot);
        }
    }

    /**
     * 遍历文件夹
     *
     * @param releaseFolder    文件夹
     * @param listFolderItself 是否递归遍历子文件夹
     */
    public static List<File> listFilesOrRecurse(File releaseFolder, boolean listFolderItself) {
        // When true, the whole call goes to listFilesRecursive. Otherwise only direct children are
        // returned, or null if the folder is missing or is not a directory.
        if (listFolderItself) {
            return listFilesRecursive(releaseFolder);
        }
        if (releaseFolder == null || !isExistingDirectory(releaseFolder)) {
            return null;
        }
        List<File> files = new ArrayList<>();
        Collections.addAll(files, releaseFolder.listFiles());
        return files;
    }

    /**
     * 将资源列表转化为缓存路径
     */
    public static List<String> buildDownloadPaths(List<ResourceBean.GroupBean.DataListBean> datas, String folder, int type) {
        // Each path is the background or sticker base for type 0 or 1, then folder, then '/', then
        // the normalized hash of the CDN host joined with the bean's url. Any other type adds
        // nothing, so the result can be shorter than datas.
        List<String> paths = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean bean : datas) {
            String url = DownloadUrls.cdnEditHost + bean.getUrl();
            switch (type) {
                case 0:
                    paths.add(DownloadUrls.backgroundPath + folder + "/" + DownloadHelper.hashCodeNormalized(url));
                    break;
                case 1:
                    paths.add(DownloadUrls.stickerPath + folder + "/" + DownloadHelper.hashCodeNormalized(url));
                    break;
            }

        }
        return paths;
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean isExistingDirectory(File file) {
        return fileExists(file) && file.isDirectory();
    }

    public static boolean pathExists(String filePath) {
        return fileExists(toFileOrNull(filePath));
    }

    /**
     * 获得文件的父目录名称
     */
    public static String getParentFolderName(String filePath) {
        // Returns the last component of the parent path, so /sdcard/DCIM/Camera/x.jpg gives
        // Camera. Null or empty input returns null.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            String parenDirFullPath = file.getParent();
            int lastSeparator = parenDirFullPath.lastIndexOf(File.separator);
            return parenDirFullPath.substring(lastSeparator + 1);
        }
        return null;
    }

    /**
     * 遍历文件夹
     */
    public static List<File> listFilesRecursive(File releaseFolder) {
        if (releaseFolder == null || !isExistingDirectory(releaseFolder)) {
            return null;
        }
        List<File> files = new ArrayList<>();
        // Depth-first: each directory is added before its own contents, so a parent always comes
        // before its children in the result.
        for (File f : releaseFolder.listFiles()) {
            files.add(f);
            if (f.isDirectory()) {
                files.addAll(listFilesRecursive(f));
            }
        }
        return files;
    }

    /**
     * 获取文件后缀名
     */
    public static String getFileExtension(String path) {
        // Falls back to jpg when the path is empty, has no slash, or has no dot in its last
        // segment. Otherwise the case is kept, so /x/a.PNG gives PNG and /x/a.tar.gz gives gz.
        if (TextUtils.isEmpty(path)) {
            return "jpg";
        }
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash == -1) {
            return "jpg";
        }
        String name = path.substring(lastSlash + 1);

        int lastDot = name.lastIndexOf(".");
        if (lastDot == -1) {
            return "jpg";
        }
        return name.substring(lastDot + 1);
    }



    public static boolean isSvgPath(String path) {
        // Lowercasing first lets .SVG match; the .tif check in the next method does not match
        // .tiff.
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".svg");
    }

    public static boolean isTifPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".tif");
    }

    public static boolean isPngPath(String path) {
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".png");
    }
}
