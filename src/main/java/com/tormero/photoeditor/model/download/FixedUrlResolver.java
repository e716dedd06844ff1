package com.tormero.photoeditor.model.download;

import com.tormero.download.UrlMapper;

/**
 * Saves a download to one given file.
 */
public class FixedUrlResolver implements UrlMapper {
    private final String path;

    public FixedUrlResolver(String path) {
        this.path = path;
    }

    @Override
    public String mapUrl(String url) {
        return path;
    }
}
