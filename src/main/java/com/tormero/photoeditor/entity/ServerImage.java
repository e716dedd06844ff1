/*
 * Mutable bean for one entry of a downloadable picture list, filled only through setters. Equality
 * combines the thumbnail, the line flag and the download path. A divider entry therefore never
 * equals a picture with the same thumbnail and download path, and entries that share a thumbnail
 * but download from different places stay distinct.
 */
package com.tormero.photoeditor.entity;

import java.util.Objects;

/**
 * A downloadable picture of a server list (backgrounds, draw bitmaps ...): its thumbnail, folder,
 * group and paths; a divider line entry has line set.
 */
public class ServerImage {
    private String thumb;
    private String folder;
    private boolean line;
    private int groupIndex;
    private String downloadPath;
    private String savePath;
    private String unzipPath;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServerImage that = (ServerImage) o;
        // folder, groupIndex, savePath and unzipPath are ignored, so setting the save or unzip
        // path after a download keeps the entry equal to its list copy.
        return line == that.line && Objects.equals(thumb, that.thumb) && Objects.equals(downloadPath, that.downloadPath);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with line boxed to Boolean, so equal entries
        // always share a hash.
        return Objects.hash(thumb, line, downloadPath);
    }
}
