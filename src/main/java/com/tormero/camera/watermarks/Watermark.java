/*
 * Describes one downloadable watermark from the group config: a key, the thumbnail and zip URLs
 * built from that key, a format flag and an index. WatermarkParser fills the key, URLs and flag,
 * and the key also names the folder its layout is read from.
 */
package com.tormero.camera.watermarks;

public class Watermark {

    private String key;
    private String zipUrl;
    private String thumbUrl;
    private int index;
    private boolean format;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFormat(boolean format) {
        this.format = format;
    }

    public String getKey() {
        return key;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public boolean isFormat() {
        return format;
    }
}
