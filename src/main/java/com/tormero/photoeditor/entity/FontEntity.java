/*
 * Holds a font's path, language, thumbnail, sort order and download, save and unzip paths, and
 * moves them through a Parcel. equals and hashCode both use fontPath alone. Entities that differ
 * only in other fields therefore count as the same font in sets and maps.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A font row of the font database: file path (the key), language group, thumbnail and sort order,
 * plus the download, save and unzip paths of downloadable fonts.
 */
public class FontEntity implements Parcelable {
    private String fontPath;
    private String language;
    private String thumbPath;
    private int sort;
    private String downloadPath;
    private String savePath;
    private String unzipPath;

    public FontEntity() {
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them, with the int sort fourth; any
     * change to one side must be made on the other.
     */
    protected FontEntity(Parcel in) {
        fontPath = in.readString();
        language = in.readString();
        thumbPath = in.readString();
        sort = in.readInt();
        downloadPath = in.readString();
        savePath = in.readString();
        unzipPath = in.readString();
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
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
        // The classes must match exactly, so a subclass instance never equals a FontEntity even
        // with the same path.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two entities with a null fontPath are equal, and hashCode gives 0 for both, so the two
        // methods agree.
        return Objects.equals(fontPath, ((FontEntity) o).fontPath);
    }

    @Override
    public int hashCode() {
        // Must stay on the same field as equals. Changing a font's path after it is placed in a
        // HashSet or HashMap leaves it filed under the old hash.
        return Objects.hashCode(fontPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fontPath);
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeInt(sort);
        dest.writeString(downloadPath);
        dest.writeString(savePath);
        dest.writeString(unzipPath);
    }
}
