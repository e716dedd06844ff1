/*
 * Content handler for the "resource" source. It shares its paths with ArtConfig.loadResourceBean
 * and ignores the stream's content.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.ConfigHandler;

import java.io.InputStream;

public class ResourceConfigHandler extends ConfigHandler {
    public ResourceConfigHandler() {
    }

    protected Object loadFromStream(InputStream inputStream) {
        return this.parseResourceConfig(inputStream);
    }

    /**
     * Always returns a new, empty PlaceholderConfig.
     */
    protected PlaceholderConfig parseResourceConfig(InputStream inputStream) {
        return new PlaceholderConfig();
    }

    protected String getConfigFileName() {
        return "config/resource_art.json";
    }

    protected String getLocalPath() {
        return ArtConfig.resourceLocalPath;
    }

    protected String getRemotePath() {
        return ArtConfig.resourceRemotePath;
    }

}
