/*
 * Config handler for the template JSON file. It names the file and takes its local and remote
 * paths from ArtConfig, and loadFromStream passes the stream to parseTemplate, which returns a new
 * PlaceholderConfig.
 */
package com.tormero.photoeditor.model.config;

import com.tormero.config.ConfigHandler;

import java.io.InputStream;

public class TemplateLoader extends ConfigHandler {

    @Override
    protected Object loadFromStream(InputStream inputStream) {
        return parseTemplate(inputStream);
    }

    protected PlaceholderConfig parseTemplate(InputStream inputStream) {
        return new PlaceholderConfig();
    }

    @Override
    protected String getConfigFileName() {
        return "config/template_new_art.json";
    }

    @Override
    protected String getLocalPath() {
        return ArtConfig.templateLocalPath;
    }

    @Override
    protected String getRemotePath() {
        return ArtConfig.templateRemotePath;
    }
}
