/*
 * Holds a bucket's id, display name, path and photo count as plain fields, and writes them to a
 * Parcel and reads them back.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore bucket (folder) with its photo count.
 */
public class Album implements Parcelable {
    private long bucketId;
    private String bucketDisplayName;
    private String bucketPath;
    private int count;

    public Album() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (long, string, string, int). Adding
     * or reordering a field must change both methods together, or later fields read the wrong
     * bytes.
     */
    protected Album(Parcel in) {
        bucketId = in.readLong();
        bucketDisplayName = in.readString();
        bucketPath = in.readString();
        count = in.readInt();
    }

    /**
     * Android uses this to rebuild Album objects and arrays from a parcel.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public void setBucketPath(String bucketPath) {
        this.bucketPath = bucketPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Zero because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the trip, since writeString and readString carry null.
        dest.writeLong(bucketId);
        dest.writeString(bucketDisplayName);
        dest.writeString(bucketPath);
        dest.writeInt(count);
    }
}
