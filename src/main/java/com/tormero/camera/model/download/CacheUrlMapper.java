/*
 * Turns a download URL into a local cache file path. The URL's path is moved onto a fixed asset
 * host, and the hash of that string names the file inside the sticker download directory.
 */
package com.tormero.camera.model.download;

import com.tormero.download.UrlMapper;

public class CacheUrlMapper implements UrlMapper {

    public static final CacheUrlMapper INSTANCE = new CacheUrlMapper();

    @Override
    public String mapUrl(String url) {
        String newUrl = null;
        // search for the first path separator after the scheme
        int start = url.indexOf("/", 8);
        if (start >= 0) {
            newUrl = "https://assets.example/" + url.substring(start + 1);
        }
        if (newUrl == null) {
            newUrl = url;
        }
        // String.hashCode can be negative, so a file name such as "-1234" is possible. When no
        // slash is found, the input itself is hashed unchanged.
        return StickerDownloads.downloadDir.concat("/" + newUrl.hashCode());
    }
}
