/*
 * Maps a download URL to a local path made of the app root directory, then the folder given at
 * construction, then the file name taken from the URL.
 */
package com.tormero.camera.watermarks;

import com.lb.library.FileUtils;
import com.tormero.download.UrlMapper;

public class PathResolverImpl implements UrlMapper {
    private String folder;

    public PathResolverImpl(String folder) {
        this.folder = folder;
    }

    @Override
    public String mapUrl(String originalUrl) {
        return FileUtils.getRootDir() + folder + "/" + FileUtils.getFileName(originalUrl, true);
    }
}
