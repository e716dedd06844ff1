/*
 * Carries one picture's fields between screens. It is a mutable bean filled through setters and is
 * Parcelable so it can travel in an Intent or Bundle. Its identity rests on the file path alone,
 * so id, album, dates and size never affect equality or hashing.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One picture of the MediaStore: its row id, file path (data), album (bucket) and dates.
 */
public class Photo implements Parcelable {
    private long id;
    /**
     * The file path: getData and getPath both return it, and it is the only field that equals and
     * hashCode read.
     */
    private String data;
    private long bucketId;
    private String bucketName;
    private long dateTaken;
    private long lastModify;
    private int width;
    private int height;

    /**
     * Leaves every field at its default of 0 or null. An unfilled Photo therefore has a null path
     * and equals any other unfilled Photo.
     */
    public Photo() {
    }

    /**
     * Must read in the exact order writeToParcel writes; a mismatch shifts every later field.
     */
    protected Photo(Parcel in) {
        id = in.readLong();
        data = in.readString();
        bucketId = in.readLong();
        bucketName = in.readString();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Alias of getData that returns the same data field.
     */
    public String getPath() {
        return data;
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Photo photo = (Photo) o;
        // Two photos with the same path are equal even if their id, album, dates or size differ,
        // so a set of photos holds each path once.
        return Objects.equals(data, photo.data);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is long id, path, long bucket id, album name, two longs for the dates,
        // then width and height; Photo(Parcel) reads it back the same way.
        dest.writeLong(id);
        dest.writeString(data);
        dest.writeLong(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
