/*
 * Reads the font source's version file as "code&interval" text and stores it in a VersionInfo.
 */
package com.tormero.photoeditor.model.config;

import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.StringUtils;
import com.tormero.config.ConfigHandler;
import com.tormero.photoeditor.model.download.DownloadUrls;

import java.io.InputStream;

public class FontVersionCacheHandler extends ConfigHandler {
    public FontVersionCacheHandler() {
    }

    protected Object loadFromStream(InputStream inputStream) {
        return this.parseVersionInfo(inputStream);
    }

    /**
     * "5&86400000" gives version 5 and an interval of 86400000 ms. A non-numeric first part makes
     * Integer.parseInt throw. Text without "&" leaves parts[1] missing, which throws.
     */
    protected VersionInfo parseVersionInfo(InputStream inputStream) {
        String content = IoUtils.readText(inputStream).trim();
        if (DebugFlags.debug) {
            Log.e("OnlineConfigHelper", "FontVersionCacheHandler loadFromStream :" + content);
        }

        String[] parts = content.split("&");
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(Integer.parseInt(parts[0]));
        versionInfo.setIntervalTime((long) StringUtils.parseInt(parts[1], 1000));
        return versionInfo;
    }

    protected String getConfigFileName() {
        return "config/font_pro_version.txt";
    }

    protected String getLocalPath() {
        // Stored under the root path locally and under the CDN host remotely, with the same
        // relative name.
        return FileUtils.getRootPath() + this.getConfigFileName();
    }

    protected String getRemotePath() {
        return DownloadUrls.cdnEditHost + this.getConfigFileName();
    }

}
