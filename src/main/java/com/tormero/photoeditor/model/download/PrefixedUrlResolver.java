package com.tormero.photoeditor.model.download;

import com.tormero.download.UrlMapper;

/**
 * Saves each file of a group download into the group folder (the prefix), named by the
 * host-independent hash of its url, as FileUtils.buildDownloadPaths lists them.
 */
public class PrefixedUrlResolver implements UrlMapper {
    private final String prefix;

    public PrefixedUrlResolver(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String mapUrl(String url) {
        return prefix + "/" + DownloadHelper.hashCodeNormalized(url);
    }
}
