/*
 * Content handler for the "font" source. Its local copy is the app database file "font_pro.db",
 * obtained through the tracked Application's getDatabasePath.
 */
package com.tormero.photoeditor.model.config;

import com.lb.library.ActivityTracker;
import com.tormero.config.ConfigHandler;
import com.tormero.photoeditor.model.download.DownloadUrls;

import java.io.InputStream;

public class FontDbHandler extends ConfigHandler {
    public FontDbHandler() {
    }

    protected Object loadFromStream(InputStream inputStream) {
        return this.parseFontConfig(inputStream);
    }

    /**
     * Ignores the stream and returns an empty PlaceholderConfig.
     */
    protected PlaceholderConfig parseFontConfig(InputStream inputStream) {
        return new PlaceholderConfig();
    }

    protected String getConfigFileName() {
        return "config/font_pro.db";
    }

    protected String getLocalPath() {
        return ActivityTracker.getInstance().getApplication().getDatabasePath("font_pro.db").getAbsolutePath();
    }

    /**
     * The remote name keeps the "config/" prefix, while the local file sits among the app's
     * databases.
     */
    protected String getRemotePath() {
        return DownloadUrls.cdnEditHost + this.getConfigFileName();
    }

}
