/*
 * Reads the template version file, from its local copy or its remote one, into a VersionInfo.
 * loadFromStream hands the stream to parseVersion. The local and remote paths are both built from
 * the same relative file name, one under the storage root and one under DownloadUrls.cdnEditHost.
 */
package com.tormero.photoeditor.model.config;

import android.util.Log;

import com.lb.library.DebugFlags;
import com.lb.library.IoUtils;
import com.lb.library.StorageUtils;
import com.lb.library.StringUtils;
import com.tormero.config.ConfigHandler;
import com.tormero.photoeditor.model.download.DownloadUrls;

import java.io.InputStream;

public class TemplateVersionLoader extends ConfigHandler {

    @Override
    protected Object loadFromStream(InputStream inputStream) {
        return parseVersion(inputStream);
    }

    // The file holds "<versionCode>&<intervalTime>"
    protected VersionInfo parseVersion(InputStream inputStream){
        String content = IoUtils.readString(inputStream).trim();
        if(DebugFlags.isDebug){
            Log.e("OnlineConfigHelper", "FontVersionCacheHandler loadFromStream :" + content);
        }

        // For "12&86400000" this gives versionCode 12 and intervalTime 86400000. Content with no
        // "&", or with nothing after it, leaves dataArray with one element, so dataArray[1]
        // throws. A non-numeric first part makes Integer.parseInt throw.
        String[] dataArray = content.split("&");
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersionCode(Integer.parseInt(dataArray[0]));
        versionInfo.setIntervalTime(StringUtils.parseInt(dataArray[1], 1000));
        return versionInfo;
    }

    @Override
    protected String getConfigFileName() {
        return "config/template_new_version_art.txt";
    }

    @Override
    protected String getLocalPath() {
        return StorageUtils.getRootPath() + getConfigFileName();
    }

    @Override
    protected String getRemotePath() {
        return DownloadUrls.cdnEditHost + getConfigFileName();
    }
}
