package com.tormero.photoeditor.model.download;

import com.tormero.download.UrlMapper;

/**
 * Default file of a download: the download folder plus the host-independent hash of the url.
 */
public class BaseUrlResolver implements UrlMapper {

    @Override
    public String mapUrl(String url) {
        return DownloadHelper.downloadDir + "/" + DownloadHelper.hashCodeNormalized(url);
    }
}
