/*
 * A mutable holder for an image's save metadata: path, pixel size, album, display name, MIME type,
 * time taken and directory. Save targets read the path directly and pass the whole request to
 * ImageSaver.toContentValues and toPhoto. Unset strings stay null, and size and time stay zero.
 */
package com.tormero.photoeditor.manager.save;

public class SaveRequest {
    /**
     * FileSaveTarget opens, scans or deletes this path. MediaStoreSaveTarget uses it only to
     * choose a storage volume.
     */
    private String path;
    private int width;
    private int height;
    private String album;
    private String displayName;
    private String mimeType;
    private long dateTaken;
    private String directory;

    public SaveRequest() {

    }

    public String getDisplayName() {
        return displayName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDirectory() {
        return directory;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public int getWidth() {
        return width;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getHeight() {
        return height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
