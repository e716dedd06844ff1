/*
 * Content handler for the "decorate" source: it uses the same local and remote paths that
 * ArtConfig.loadDecorateBean reads.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.ConfigHandler;

import java.io.InputStream;

public class DecorateConfigHandler extends ConfigHandler {
    @Override
    protected Object loadFromStream(InputStream inputStream) {
        return parseDecorateConfig(inputStream);
    }

    /**
     * Ignores the stream and returns an empty PlaceholderConfig.
     */
    protected PlaceholderConfig parseDecorateConfig(InputStream inputStream) {
        return new PlaceholderConfig();
    }

    @Override
    protected String getConfigFileName() {
        return "config/decorate_art.json";
    }

    @Override
    protected String getLocalPath() {
        return ArtConfig.decorateLocalPath;
    }

    @Override
    protected String getRemotePath() {
        return ArtConfig.decorateRemotePath;

    }
}
