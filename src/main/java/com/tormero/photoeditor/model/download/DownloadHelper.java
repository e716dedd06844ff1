/*
 * Builds and submits download requests to the download library, maps URLs to local file paths, and
 * shows the app-update dialog. One lazily created resolver maps URLs to paths for plain downloads
 * and for the default update download. Named files get their own FixedUrlResolver, and batches get
 * a PrefixedUrlResolver, each built from the given path. Before queueing, the single-file update
 * downloads call prepare on the app's own DownloadManager. They then add a request to the
 * library's DownloadManager. hashCodeNormalized treats the CDN and OSS addresses of one resource
 * as the same key.
 */
package com.tormero.photoeditor.model.download;

import android.app.Activity;
import android.content.DialogInterface;

import com.lb.library.AppStoreUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.download.ListDownloadRequest;
import com.tormero.download.SimpleDownloadRequest;
import com.tormero.download.UrlMapper;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.utils.StoragePaths;

import java.util.List;

/**
 * 下载管理类
 */
public class DownloadHelper {

    /**
     * Resolved once when the class loads; DownloadUrls appends its folder names to this value when
     * it loads.
     */
    public static String downloadDir = StoragePaths.resolvePath("Download");
    private static UrlMapper downloader;

    /**
     * 获取下载器
     */
    public static UrlMapper getDownloader() {
        // Created on first use and reused afterwards, so getFilePath, enqueueDownload and
        // downloadUpdate all share one resolver.
        if (downloader == null) {
            downloader = new BaseUrlResolver();
        }
        return downloader;
    }

    /**
     * 获取文件的下载路径
     */
    public static String getFilePath(String url) {
        return getDownloader().mapUrl(url);
    }

    public static int startDownload(String url, String filePath) {
        // Each call wraps filePath in a new FixedUrlResolver, so the file is stored at that path
        // whatever the URL is.
        return DownloadManager.submit(url, new FixedUrlResolver(filePath));
    }

    public static int startBatchDownload(String key, String filePath, List<String> urls) {
        // The key names the whole batch, and each URL in the list is mapped by a
        // PrefixedUrlResolver built on filePath.
        return DownloadManager.submitWithUrls(key, urls, new PrefixedUrlResolver(filePath));
    }

    public static void showUpdateDialog(final Activity activity) {
        CommenMaterialDialog.DialogParams params = StorageUtils.createStyledDialogBuilder(activity);
        params.tag = "UpdateVersion";
        params.title = activity.getString(R.string.update_dialog_title);
        params.message = activity.getString(R.string.update_dialog_message);
        params.positiveText = activity.getString(R.string.update_dialog_positive);
        params.negativeText = activity.getString(R.string.dialog_negative);
        // Only the positive button gets a listener here; it closes the open dialogs, then opens
        // the store page for this app's own package.
        params.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommenMaterialDialog.dismissAll();
                AppStoreUtil.openUrlPreferringPlayStore(activity, AppStoreUtil.getPlayStoreUrl(activity.getPackageName()));
            }
        };
        CommenMaterialDialog.showCommenDialog(activity, params);
    }

    public static void downloadUpdate(String url, DownloadListener downloadListener) {
        // The fully qualified name is needed because the imported DownloadManager is the library
        // class; this is the app's singleton, told about the URL before the request is queued.
        com.tormero.photoeditor.model.download.DownloadManager.getInstance().prepare(url);

        DownloadManager.addRequest(new SimpleDownloadRequest()
                .setFallbackUrl(url)
                .setUrlMapper(DownloadHelper.getDownloader())
                .setListener(downloadListener)
                .setPriorityAndUrl(999, "https://updates.example/photoeditor/app_update.xml")
                .setExecutor(BackgroundExecutor.getExecutor()));
    }

    public static void downloadUpdateResumable(String url, String fileName, boolean force, DownloadListener downloadListener) {
        com.tormero.photoeditor.model.download.DownloadManager.getInstance().prepare(url);

        // The force argument becomes the resumable setting, and fileName, rather than the shared
        // resolver, decides where the file goes.
        DownloadManager.addRequest(new SimpleDownloadRequest()
                .setFallbackUrl(url)
                .setResumable(force)
                .setUrlMapper(new FixedUrlResolver(fileName))
                .setListener(downloadListener)
                .setPriorityAndUrl(999, "https://updates.example/photoeditor/app_update.xml")
                .setExecutor(BackgroundExecutor.getExecutor()));
    }

    /**
     * Unlike the single-file variants, the picked download is not marked here.
     */
    public static void downloadUpdateBatch(String url, List<String> urlList, String filePath, final DownloadListener downloadListener) {
        // The outer url only serves as the batch key while urlList holds the files; unlike the
        // single-file updates, no fallback URL is set.
        DownloadManager.addRequest(new ListDownloadRequest()
                .setKey(url)
                .setUrls(urlList)
                .setUrlMapper(new PrefixedUrlResolver(filePath))
                .setListener(downloadListener)
                .setPriorityAndUrl(999, "https://updates.example/photoeditor/app_update.xml")
                .setExecutor(BackgroundExecutor.getExecutor()));
    }

    public static int enqueueDownload(String url) {
        // Uses the shared resolver, so the file lands at the same path that getFilePath reports
        // for this URL.
        return DownloadManager.submit(url, getDownloader());
    }

    public static void enqueueDownloadWithListener(String url, DownloadListener downloadListener) {
        // Only registers the listener against the URL; it submits nothing itself.
        DownloadManager.attachListener(url, downloadListener);
    }

    /**
     * 规范化计算hashCode，不区分CDN和OSS
     */
    public static int hashCodeNormalized(String url) {
        if (url.contains(DownloadUrls.cdnEditHost)) {
            return url.replace(DownloadUrls.cdnEditHost, DownloadUrls.ossEditHost).hashCode();
        } else if (url.contains(DownloadUrls.cdnPhotoHost)) {
            return url.replace(DownloadUrls.cdnPhotoHost, DownloadUrls.ossPhotoHost).hashCode();
        }
        return url.hashCode();
    }
}
