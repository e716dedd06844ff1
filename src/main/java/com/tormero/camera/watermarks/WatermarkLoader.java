/*
 * Coordinates watermark downloads and the refresh of the watermark group config. Download
 * requests, status lookups and listeners share the key fileDir + url and one cached UrlMapper per
 * folder, so all three refer to the same DownloadManager entry. checkAndLoadWatermark works on a
 * background thread. It refreshes the server version once the stored interval has passed. When
 * that version is newer, it downloads the config XML, records the version and posts a
 * WatermarkUpdateEvent. getCachedConfigPath lets WatermarkParser read that file instead of the
 * bundled asset.
 */
package com.tormero.camera.watermarks;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.lb.library.http.HttpLoader;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.download.SimpleDownloadRequest;
import com.tormero.download.UrlMapper;
import com.tormero.event.MainThreadBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WatermarkLoader {

    /**
     * One mapper per folder name, created on first use and reused afterwards.
     */
    private final static Map<String, UrlMapper> resolverCache = new HashMap<>();
    private static boolean requested;

    /**
     * Counts stored per URL until taken back by removePendingCount.
     */
    private static final Map<String, Integer> pendingCounts = new HashMap<>();

    /**
     * Takes the stored count out of the map and returns 0 when none was stored, so a second call
     * for the same URL also gives 0.
     */
    public static int removePendingCount(String gifUrl) {
        Integer count = pendingCounts.remove(gifUrl);
        if (count == null) {
            count = 0;
        }
        return count;
    }

    public static void putPendingCount(String gifUrl, int count) {
        pendingCounts.put(gifUrl, count);
    }

    /**
     * The key is the folder followed by the URL, e.g. "watermark" + ".../zip/mark12.zip", the same
     * key getDownloadStatus and addDownloadListener build. The URL is also the fallback, and the
     * folder's mapper gives the local file.
     */
    public static void startDownload(String url, String fileDir, DownloadListener listener) {
        if (!requested) {
            requested = true;
        }
        SimpleDownloadRequest r = new SimpleDownloadRequest()
                .setKey(fileDir + url)
                .setFallbackUrl(url)
                .setUrlMapper(getResolver(fileDir))
                .setListener(listener).setExecutor(BackgroundExecutor.getExecutor());
        DownloadManager.addRequest(r);
    }


    public static String getWatermarkDir() {
        return FileUtils.getRootDir() + "watermark";
    }

    /**
     * Returns "" for a null watermark; otherwise the local path the "watermark" folder's mapper
     * gives for its zip URL.
     */
    public static String getWatermarkPath(Watermark watermark) {
        String watermarkPath = "";
        if (watermark != null) {
            return resolvePath(watermark.getZipUrl(), "watermark");
        }
        return watermarkPath;
    }

    public static String resolvePath(String url, String fileDir) {
        UrlMapper resolver = getResolver(fileDir);
        return resolver.mapUrl(url);
    }


    public static UrlMapper getResolver(String fileDir) {
        UrlMapper resolver = resolverCache.get(fileDir);
        if (resolver == null) {
            resolver = new PathResolverImpl(fileDir);
            resolverCache.put(fileDir, resolver);
        }
        return resolver;
    }

    /**
     * Uses the same key and mapper as startDownload, so the status comes from the entry that
     * request created.
     */
    public static int getDownloadStatus(String url, String fileDir) {
        return DownloadManager.submitWithPath(fileDir + url, url, getResolver(fileDir));
    }

    public static void addDownloadListener(String url, String fileDir, DownloadListener listener) {
        String key = fileDir + url;
        DownloadManager.attachListener(key, listener);
    }


    /**
     * Keeps checkAndLoadWatermark from queuing a second refresh. It is set before the task is
     * submitted and cleared as the task's last step.
     */
    private static boolean loading;

    /*=================更新watermark===================*/
    public static void checkAndLoadWatermark() {
        if (DebugFlags.debug) {
            Log.i("WatermarkLoader", "checkLoadWatermark");
        }
        if (!loading) {
            loading = true;
            BackgroundExecutor.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    //更新需要的话去更新版本号
                    if (isUpdateDue()) {
                        // Must run before hasNewerVersion, which reads the server version stored
                        // here.
                        fetchServerVersion();
                    }
                    //有新版本时下载水印配置
                    if (hasNewerVersion()) {
                        downloadWatermarkConfig();
                    }
                    loading = false;
                }
            });
        }
    }


    /**
     * Returns the downloaded config only when the stored current version sorts above the embedded
     * one by String.compareTo and the file exists, e.g. "2005" against "2002". Otherwise it
     * returns null and the bundled asset is used.
     */
    public static String getCachedConfigPath() {
        String version = FuDataPreferences.getInstance().getWatermarkCurrentVersion();
        if (version == null) return null;
        if (version.compareTo(WatermarkConfig.embeddedVersion) > 0) {
            File file = getCacheVersionFile();
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private static void fetchServerVersion() {
        VersionInfoParser parser = new VersionInfoParser();
        // Blocks up to 15 seconds to connect and 15 to read; the parser gives null for malformed
        // JSON.
        VersionInfo info = (VersionInfo) HttpLoader.load(WatermarkConfig.configJsonUrl, 15000, 15000, parser);
        // A missing or empty code leaves both the stored version and the update time unchanged, so
        // the next check is due again at once.
        if (info != null && !TextUtils.isEmpty(info.getVersionCode())) {
            FuDataPreferences.getInstance().setWatermarkServerVersion(info.getVersionCode());
            FuDataPreferences.getInstance().setWatermarkUpdateTime(System.currentTimeMillis());
            int hours = info.getIntervalHours();
            // 0 means the response gave no usable interval, so the stored one is kept.
            if (hours != 0) {
                FuDataPreferences.getInstance().setWatermarkInterval(hours);
            }
        }
    }

    private static boolean isUpdateDue() {
        long lastUpdateTime = FuDataPreferences.getInstance().getWatermarkUpdateTime();
        int interval = FuDataPreferences.getInstance().getWatermarkInterval();
        // An unset interval counts as 24 hours. A stored 6 gives 6 * 3600000L = 21,600,000 ms, and
        // the long literal keeps the product from overflowing int.
        if (interval == 0) {
            interval = 24;
        }
        return System.currentTimeMillis() - lastUpdateTime > interval * 3600000L;
    }

    private static void downloadWatermarkConfig() {
        String savePath = getCacheVersionFile().getPath();
        String version = FuDataPreferences.getInstance().getWatermarkServerVersion();
        // Without a stored server version the embedded version is used, which also names the temp
        // file.
        if (TextUtils.isEmpty(version)) version = WatermarkConfig.embeddedVersion;
        Boolean result = (Boolean) HttpLoader.load(new WatermarkDownloadTask(WatermarkConfig.configXmlUrl, savePath, version));
        // Both null (request error) and false (failed or empty write) leave the current version
        // and the list unchanged.
        if (result != null && result) {
            FuDataPreferences.getInstance().setWatermarkCurrentVersion(version);
            FuDataPreferences.getInstance().removeKeys(new String[]{"config_server_version"});
            //通知列表刷新
            MainThreadBus.getInstance().post(new WatermarkUpdateEvent(true));
        }
    }

    private static File getCacheVersionFile() {
        Application application = ActivityTracker.getInstance().getApplication();
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Prefers <external storage>/Android/data/<package>/cache/. If that is missing and cannot
        // be created, the app's external cache dir is used, and if that is null the first path
        // stays.
        File cacheDir = new File(sdPath + "/Android/data/" +
                application.getPackageName() + "/cache/");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            try {
                File externalCacheDir = application.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cacheDir = externalCacheDir;
                }
            } catch (Exception e) {
                DebugFlags.logError("GiftUtils", e);
            }
        }
        // Same name as WatermarkConfig.configFileName, so the cached copy and the bundled asset
        // share one file name.
        return new File(cacheDir, "camera_ar_version_v1.xml");
    }

    /**
     * Versions are compared as strings with compareTo. Server "2005" with current "2003" and
     * embedded "2002" gives true, and server "2002" with no current version gives false.
     */
    private static boolean hasNewerVersion() {
        //暂存的服务端版本
        String serverVersion = FuDataPreferences.getInstance().getWatermarkServerVersion();
        //如果获取不到服务端版本，都不执行下面的逻辑
        if (serverVersion == null) return false;

        boolean has;
        String version = FuDataPreferences.getInstance().getWatermarkCurrentVersion();
        //当前版本号为空时只与内置版本比较
        if (version == null) {
            has = serverVersion.compareTo(WatermarkConfig.embeddedVersion) > 0;
        } else {
            has = serverVersion.compareTo(version) > 0 &&
                    serverVersion.compareTo(WatermarkConfig.embeddedVersion) > 0;
        }
        return has;
    }
}
