/*
 * Reads the version file that ArtConfig registers as the decorate source's version handler, kept
 * under the root path and the CDN host.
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

public class BodyVersionCacheHandler extends ConfigHandler {
    public BodyVersionCacheHandler() {
    }

    protected Object loadFromStream(InputStream inputStream) {
        return this.parseVersionInfo(inputStream);
    }

    /**
     * The text has the form "code&interval", so "12&3600000" gives version 12 and an interval of
     * 3600000 ms, the unit DecorateVersionPolicy compares against. A non-numeric code makes
     * Integer.parseInt throw. Text without "&" has no second part, so reading arr[1] throws.
     */
    protected VersionInfo parseVersionInfo(InputStream inputStream) {
        String content = IoUtils.readText(inputStream).trim();
        if (DebugFlags.debug) {
            Log.e("OnlineConfigHelper", "BodyVersionCacheHandler loadFromStream :" + content);
        }

        String[] arr = content.split("&");
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(Integer.parseInt(arr[0]));
        versionInfo.setIntervalTime((long) StringUtils.parseInt(arr[1], 1000));
        return versionInfo;
    }

    protected String getConfigFileName() {
        return "config/decorate_version_art.txt";
    }

    protected String getLocalPath() {

       // The local and remote paths share the same relative name, differing only in their base.
       return FileUtils.getRootPath() + this.getConfigFileName();
    }

    protected String getRemotePath() {
        return DownloadUrls.cdnEditHost + this.getConfigFileName();
    }

}
