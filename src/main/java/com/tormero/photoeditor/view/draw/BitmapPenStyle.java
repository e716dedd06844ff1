/*
 * Holds one bitmap-pen entry: an online flag, an integer type, remote, archive and unpacked
 * locations, preview and image names, an offset and a rotate flag. The object is a plain mutable
 * holder filled through setters. Equality and hashing rest on unzipPath alone, so two entries with
 * the same unpacked location count as one in sets and maps, whatever their other fields hold.
 */
package com.tormero.photoeditor.view.draw;

import java.util.Objects;

public class BitmapPenStyle {

    /**
     * 1为在线画笔
     */
    private boolean online;
    private int type;
    private String downloadPath;
    /**
     * For online entries, BitmapPenStyleManager derives savePath and unzipPath from the prefixed
     * downloadPath; offline entries keep the unzipPath given in the XML.
     */
    private String savePath;
    private String unzipPath;
    private String preview;
    private String image;
    /**
     * Parsed with Float.parseFloat from the offset element's trimmed text, so a non-numeric value
     * fails during parsing rather than here.
     */
    private float offset;
    /**
     * True only when the rotate element's trimmed text is exactly "1"; any other text, including
     * "true", gives false.
     */
    private boolean rotate;

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public int getType() {
        return type;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPreview() {
        return preview;
    }

    public String getImage() {
        return image;
    }

    public float getOffset() {
        return offset;
    }

    public boolean isRotate() {
        return rotate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BitmapPenStyle style = (BitmapPenStyle) o;
        // Only unzipPath is compared, so entries that differ in every other field are still equal,
        // and two entries whose unzipPath is null are equal to each other.
        return Objects.equals(unzipPath, style.unzipPath);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing unzipPath only; a null path hashes to 0.
        return Objects.hashCode(unzipPath);
    }

    @Override
    public String toString() {
        return "BitmapPenStyle{" +
                "isOnline=" + online +
                ", type=" + type +
                ", downloadPath='" + downloadPath + '\'' +
                ", savePath='" + savePath + '\'' +
                ", unzipPath='" + unzipPath + '\'' +
                ", preview='" + preview + '\'' +
                ", image='" + image + '\'' +
                ", offset=" + offset +
                ", rotate=" + rotate +
                '}';
    }
}
