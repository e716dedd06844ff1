/*
 * Static entry point for sticker downloads on top of DownloadManager. Every sticker uses the key
 * "fu_sticker:" plus its display name, and CacheUrlMapper gives the local file path. download
 * registers the global StickerDownloadListener the first time it is called. The listener methods
 * only forward to DownloadManager, and matchesItem links download keys back to items.
 */
package com.tormero.camera.model.download;

import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.download.SimpleDownloadRequest;
import com.tormero.face.entity.StickerItem;
import com.tormero.photoeditor.utils.StoragePaths;

import java.io.File;

/**
 * 贴图下载管理器
 */
public class StickerDownloads {

    private static boolean initialized;
    public static final String downloadDir = StoragePaths.resolvePath("Download");

    public static int getDownloadState(StickerItem item) {
        // An enabled item reports 3, the code DownloadProgressView treats as hidden, without
        // asking DownloadManager.
        if(item.isEnabled()){
            return 3;
        }
        return DownloadManager.submitWithPath("fu_sticker:" + item.getDisplayName(), item.getDisplayName(), CacheUrlMapper.INSTANCE);
    }

    public static void addListener(DownloadListener listener) {
        DownloadManager.addListener(listener);
    }

    public static void download(StickerItem item, DownloadListener listener) {
        // The flag keeps the global listener from being added more than once across calls.
        if (!initialized) {
            initialized = true;
            DownloadManager.addListener(new StickerDownloadListener());
        }
        DownloadManager.addRequest(new SimpleDownloadRequest()
                .setKey("fu_sticker:" + item.getDisplayName())
                .setFallbackUrl(item.getDisplayName())
                .setUrlMapper(CacheUrlMapper.INSTANCE)
                .setListener(listener)
                .setPriorityAndUrl(292, "https://updates.example/app/app_update.xml")
                .setExecutor(BackgroundExecutor.getExecutor()));

    }

    public static boolean isStickerKey(String key) {
        return key != null && key.startsWith("fu_sticker:");
    }

    public static boolean matchesItem(String key, StickerItem item) {
        // Suffix match on the display name, so the key "fu_sticker:cat" matches an item named
        // "cat". A null key, item or name never matches.
        return key != null && item != null && item.getDisplayName() != null && key.endsWith(item.getDisplayName());
    }

    public static String getLocalPath(StickerItem item){
        // The display name is passed as the URL and goes through the same mapping the download
        // requests use.
        return CacheUrlMapper.INSTANCE.mapUrl(item.getDisplayName());
    }

    public static void removeListener(DownloadListener listener) {
        DownloadManager.removeListener(listener);
    }

    public static void registerItemListener(StickerItem item, DownloadListener listener) {
        DownloadManager.attachListener("fu_sticker:" + item.getDisplayName(), listener);
    }

    public static long getLastModified(StickerItem item) {
        File file = new File(getLocalPath(item));
        if(file.exists()){
            return file.lastModified();
        }
        // 0 means the file is not present.
        return 0;
    }
}
