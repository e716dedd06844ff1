/*
 * A Glide URL whose cache key maps CDN addresses onto their OSS equivalents, so an image fetched
 * through either host is cached once. The request itself still goes to the URL passed in.
 */
package com.tormero.photoeditor.model.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.tormero.photoeditor.model.download.DownloadUrls;

/**
 * 地址包含CDN域名时，替换为对应的OSS域名
 */
public class CdnUrl extends GlideUrl {

    private String url;

    public CdnUrl(String url) {
        super(url);
        this.url = url;
    }

    @Override
    public String getCacheKey() {
        if (url.contains(DownloadUrls.cdnEditHost)) {
            return url.replace(DownloadUrls.cdnEditHost, DownloadUrls.ossEditHost);

        } else if (url.contains(DownloadUrls.cdnPhotoHost)) {
            return url.replace(DownloadUrls.cdnPhotoHost, DownloadUrls.ossPhotoHost);

        }
        return super.getCacheKey();
    }
}
