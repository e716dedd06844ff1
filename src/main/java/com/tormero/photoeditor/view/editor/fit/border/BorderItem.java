/*
 * Holds one border entry from the border catalogue: the host-prefixed download and preview paths,
 * the local image and thumbnail paths derived from the download path, and the frame and mask
 * values. BorderLoader creates each instance and fills it field by field through the setters.
 */
package com.tormero.photoeditor.view.editor.fit.border;

public class BorderItem {

    private String downloadPath;
    private int sort;
    private String imagePath;
    private String thumbPath;
    private String previewIcon;
    private String frame;
    private String mask;

    public BorderItem() {

    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public void setPreviewIcon(String previewIcon) {
        this.previewIcon = previewIcon;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Identity is the download path alone, so two items with the same path compare equal and hash
     * alike even when their other fields differ; downloadPath must be set before either method is
     * called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BorderItem layout = (BorderItem) o;
        return downloadPath.equals(layout.downloadPath);
    }

    @Override
    public int hashCode() {
        return downloadPath.hashCode();
    }
}
