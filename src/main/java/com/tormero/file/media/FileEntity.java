/*
 * Plain holder for one media file's fields, all public and set directly by callers. Equality and
 * hashing use only id, bucketId and the data path. Two entries with the same values for those
 * three therefore compare equal even when every other field differs.
 */
package com.tormero.file.media;

public class FileEntity {

    public long id;

    public String title;

    public long bucketId;//文件父ID

    public String bucketName;//文件父名称

    public String displayName;//文件显示名称

    public String mimeType;//文件类型

    public String data;//文件路径

    public long size;//文件大小(长度)

    public int width;//宽

    public int height;//高

    public double latitude;//纬度

    public double longitude;//经度

    public long dateTaken;//日期

    public int orientation;//方向[横向竖向]

    public long duration;//时长

    public String resolution;//分辨率

    public String bookmark;//书签标签

    public String isPrivate;//私有体

    public int albumId;

    public String album;

    public String artist;

    public String genres;

    /**
     * The instanceof check lets a subclass instance equal a FileEntity that has the same id,
     * bucketId and data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntity)) {
            return false;
        }

        FileEntity that = (FileEntity) o;

        if (id != that.id) {
            return false;
        }
        if (bucketId != that.bucketId) {
            return false;
        }
        // A null data path equals only another null path.
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves; for id 0x100000005 the halves
        // are 1 and 5, so the result is 5 ^ 1 = 4.
        int result = (int) (id ^ (id >>> 32));
        // Each further field is combined after multiplying by 31, covering the same three fields
        // that equals checks so equal entries hash alike.
        result = 31 * result + (int) (bucketId ^ (bucketId >>> 32));
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FileEntity{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", data='" + data + '\'' +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", dateTaken=" + dateTaken +
                ", orientation=" + orientation +
                ", duration=" + duration +
                ", resolution='" + resolution + '\'' +
                ", bookmark='" + bookmark + '\'' +
                ", isPrivate='" + isPrivate + '\'' +
                ", albumId=" + albumId +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", genres='" + genres + '\'' +
                '}';
    }
}
