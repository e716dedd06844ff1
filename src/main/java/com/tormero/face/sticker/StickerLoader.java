/*
 * Keeps a locally cached sticker config XML up to date in two background steps. First, a version
 * check, throttled by a stored interval, records the server's version in FuDataPreferences. Then
 * the XML is downloaded when that recorded version is newer than the installed one. Versions are
 * compared as strings and must sort after "2016" to count. After a successful download the server
 * version becomes the current version and a ToggleState event is posted, while getLocalConfigPath
 * offers the file only when a current version is recorded and the file exists.
 */
package com.tormero.face.sticker;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.http.HttpLoader;
import com.lb.library.BackgroundExecutor;
import com.tormero.camera.state.ToggleState;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.event.MainThreadBus;

import java.io.File;
import java.util.HashMap;

public class StickerLoader {

    private static final String configXmlUrl;

    private static String configVersionUrl;

    static {
        // The endpoints are chosen once when the class loads, from the test-server flag.
        if (DebugFlags.USE_TEST_SERVER) {
            configVersionUrl = "http://203.0.113.10:9090/files/camera_fu/sticker/camera_ar_version_v2.json";
            configXmlUrl = "http://203.0.113.10:9090/files/camera_fu/sticker/camera_ar_config_v2.xml";
        } else {
            configVersionUrl = "https://sticker-config.example/camera_ar_version_v2.json";
            configXmlUrl = "https://sticker-config.example/camera_ar_config_v2.xml";
        }
    }

    /**
     * Set before the task is queued and cleared when it finishes, so calls made in between return
     * at once.
     */
    private static boolean loading = false;

    public static void loadConfigIfNeeded() {
        if (DebugFlags.LOG_ENABLED) {
            Log.i("StickerLoader", "checkLoadSticker");
        }

        if (loading) {
            // 当前已经在下载过程中
            return;
        }

        // 在新线程中下载
        loading = true;

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The version check runs first so that a server version it records is seen by the
                // XML check in the same run.
                boolean shouldLoadVersion = shouldLoadConfigVersion();
                if (DebugFlags.LOG_ENABLED) {
                    Log.i("StickerDownloaderHelper", "shouldLoadStickerConfigVersion :" + shouldLoadVersion );
                }
                if (shouldLoadVersion) {
                    downloadConfigVersion();
                }

                boolean shouldLoadConfigXml = shouldLoadConfigXml();
                if (DebugFlags.LOG_ENABLED) {
                    Log.i("StickerDownloaderHelper", "shouldLoadStickerConfigXml :" + shouldLoadConfigXml);
                }
                if (shouldLoadConfigXml) {
                    downloadConfigXml();
                }
                loading = false;
            }
        });
    }


    private static boolean shouldLoadConfigXml() {
        String serverVersion = FuDataPreferences.getInstance().getString("config_server_version", (String) null);
        if (serverVersion == null) {
            // 服务器端版本信息未知
            return false;
        }

        // 当前本地版本
        String currentVersion = FuDataPreferences.getInstance().getString("config_current_version", (String) null);
        if (currentVersion != null) {
            // Versions compare as strings, character by character: server "2017b" against current
            // "2017a" is newer, and a server version not sorting after "2016" is ignored.
            if (serverVersion.compareTo(currentVersion) > 0 && serverVersion.compareTo("2016") > 0){
                return true;
            } else {
                return false;
            }
        } else {
            // With no version installed yet, any server version after "2016" triggers a download.
            if (serverVersion.compareTo("2016") > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static boolean shouldLoadConfigVersion() {
        long configTime = FuDataPreferences.getInstance().getLong("config_time", 0L);
        int intervalHours = FuDataPreferences.getInstance().getInt("config_interval", 0);
        // A stored interval of 0 (never set, or never sent by the server) means 24 hours; an
        // interval of 6 gives 6 * 3600 * 1000 = 21,600,000 ms, computed in long.
        long interval = (intervalHours == 0 ? 24L : intervalHours) * 60 * 60 * 1000;

        // A config_time of 0 (never checked) makes the difference exceed any of these intervals,
        // so the first run always checks.
        if (System.currentTimeMillis() - configTime > interval) {
            return true;
        } else {
            return false;
        }
    }

    private static void downloadConfigVersion() {
        ConfigVersion configVersion = HttpLoader.load(configVersionUrl, 15*1000, 15*1000, new ConfigVersionParser());
        // Only a non-empty version is recorded; on failure config_time is not updated, so the next
        // call checks again.
        if (configVersion != null && !TextUtils.isEmpty(configVersion.getVersion())) {
            HashMap<String,Object> params = new HashMap<>();
            params.put("config_server_version", configVersion.getVersion());
            params.put("config_time", System.currentTimeMillis());
            // A server interval of 0 leaves any previously stored interval in place.
            if (configVersion.getInterval() != 0) {
                params.put("config_interval", configVersion.getInterval());
            }
            FuDataPreferences.getInstance().putAll(params);

            if (DebugFlags.LOG_ENABLED) {
                Log.i("StickerDownloaderHelper", "downloadStickerConfigVersion serverVersion:" + configVersion.getVersion() + " intervalHours:" + configVersion.getInterval());
            }
        } else {
            if (DebugFlags.LOG_ENABLED) {
                Log.e("StickerDownloaderHelper", "downloadStickerConfigVersion failed");
            }
        }
    }

    public static String getLocalConfigPath() {
        String localVersion = FuDataPreferences.getInstance().getString("config_current_version", null);
        // Uses the same "2016" threshold as shouldLoadConfigXml; below it the file is not offered
        // even if it exists.
        if (localVersion != null && localVersion.compareTo("2016") > 0) {
            // 本地已经下载好
            File configFile = getConfigFile();
            if (configFile.exists()) {
                return configFile.getAbsolutePath();
            }
        }

        return null;
    }

    private static void downloadConfigXml() {
        String localPath = getConfigFile().getPath();
        // The "2016" fallback applies only if the key is absent; shouldLoadConfigXml already
        // required a stored server version before this runs.
        String serverVersion = FuDataPreferences.getInstance().getString("config_server_version", "2016");
        ConfigXmlDownloader downloader = new ConfigXmlDownloader(configXmlUrl, localPath, serverVersion);

        Boolean success = HttpLoader.execute(downloader);
        if (DebugFlags.LOG_ENABLED) {
            Log.i("StickerDownloaderHelper", "downloadStickerConfigXml succeed:" + (success != null && success));
        }

        if (success != null && success) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("config_current_version", serverVersion);
            // Stores the new current version and removes config_server_version, so
            // shouldLoadConfigXml returns false until a later version check records a newer one.
            FuDataPreferences.getInstance().putAllAndRemove(paramsMap, "config_server_version");

            MainThreadBus.getInstance().post(new ToggleState(true));
        }
    }

    private static File getConfigFile() {
        Application app = ActivityTracker.getInstance().getApplication();
        String cacheName = "/Android/data/" + app.getPackageName() + "/cache/";
        String absolutePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File file = new File(absolutePath + cacheName);
        // Prefers <external storage>/Android/data/<package>/cache/; if that directory is missing
        // and cannot be created, the app's external cache dir is used, and if that is null the
        // first path is kept as is.
        if (!(file.exists() || file.mkdirs())) {
            try {
                File externalCacheDir = app.getExternalCacheDir();
                if (externalCacheDir != null) {
                    file = externalCacheDir;
                }
            } catch (Exception e) {
                DebugFlags.logError("GiftUtils", e);
            }
        }
        // The downloader target and getLocalConfigPath both resolve through this method, so they
        // always name the same file.
        return new File(file, "camera_ar_config_v2.xml");
    }

}
