/*
 * Holds one album or group row: bucket identity, paths, counts, pin, hide and trash state, sort
 * keys and time range, plus its ImageEntity list. The class can be passed as a Parcelable;
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, with the
 * images last. Several getters are aliases that return the same field under another name. Equality
 * and hashing rest on id, bucketId and albumPath (hashing on the first two), so a group keeps its
 * identity while counts or selection change.
 */
package com.tormero.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder with no checks in its setters. Its identity for equals depends only on id,
 * bucketId and albumPath.
 */
public class GroupEntity implements Parcelable {
    private int id;
    private int bucketId;
    private String bucketName;
    private String albumPath;
    private String path;
    private String coverPath;
    private int count;
    private int imageCount;
    private int videoCount;
    /**
     * Read by both isHide and isHidden, and sent through the Parcel as 1 or 0.
     */
    private boolean hide;
    /**
     * A positive value marks the group as pinned; zero or less means unpinned.
     */
    private long pinTime;
    private int albumType;
    private int dataType;
    private long dateTaken;
    private long lastModify;
    private int sort;
    private int defaultSort;
    private int photoAlbumSort;
    private int videoAlbumSort;
    private long startTime;
    private long endTime;
    private boolean selected;
    private String address;
    private int width;
    private int height;
    private int orientation;
    private long size;
    /**
     * A positive value marks the group as trashed.
     */
    private long trashTime;
    private String targetPath;

    public GroupEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read.
     */
    protected GroupEntity(Parcel in) {
        id = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        albumPath = in.readString();
        path = in.readString();
        coverPath = in.readString();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        // A boolean travels as an int, so any nonzero value reads back as true.
        hide = in.readInt() != 0;
        pinTime = in.readLong();
        albumType = in.readInt();
        dataType = in.readInt();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        sort = in.readInt();
        defaultSort = in.readInt();
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        selected = in.readInt() != 0;
        address = in.readString();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        size = in.readLong();
        trashTime = in.readLong();
        targetPath = in.readString();
        // Read last because it is written last; this replaces the default empty list set by the
        // field initializer.
        images = in.createTypedArrayList(ImageEntity.CREATOR);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public long getPinTime() {
        return pinTime;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int photoAlbumSort) {
        this.photoAlbumSort = photoAlbumSort;
    }

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int videoAlbumSort) {
        this.videoAlbumSort = videoAlbumSort;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Starts as an empty list for every constructor that does not read a Parcel, so getImages
     * gives a non-null list until setImages replaces it.
     */
    private List<ImageEntity> images = new ArrayList<>();

    /**
     * Leaves bucketId at 0 and albumPath null unless the three-argument form sets the path.
     */
    public GroupEntity(int id, String bucketName) {
        this.id = id;
        this.bucketName = bucketName;
    }

    public GroupEntity(int id, String bucketName, String albumPath) {
        this(id, bucketName);
        this.albumPath = albumPath;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getImages.
     */
    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }

    /**
     * Pinned only when pinTime is positive, e.g. 0 gives false.
     */
    public boolean isPin() {
        return pinTime > 0;
    }

    public boolean isHidden() {
        return hide;
    }

    /**
     * Counts as an image group when it has no videos or at least one image. For example, 0 and 0
     * gives true, 3 images with 1 video gives true, and 0 images with 2 videos gives false.
     */
    public boolean isImage() {
        return videoCount == 0 || imageCount > 0;
    }

    public boolean isTrashed() {
        return trashTime > 0;
    }

    /**
     * This and the next four getters are aliases: display name and title return bucketName, bucket
     * path and original path return albumPath, and last modified returns lastModify.
     */
    public String getBucketDisplayName() {
        return bucketName;
    }

    public String getBucketPath() {
        return albumPath;
    }

    public long getLastModified() {
        return lastModify;
    }

    public String getTitle() {
        return bucketName;
    }

    public String getOriginalPath() {
        return albumPath;
    }

    /**
     * Two groups are equal when their id, bucketId and albumPath match, with two null paths
     * counting as equal. Counts, names and images are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GroupEntity)) {
            return false;
        }
        GroupEntity g = (GroupEntity) o;
        return id == g.id && bucketId == g.bucketId
                && (albumPath == null ? g.albumPath == null : albumPath.equals(g.albumPath));
    }

    /**
     * Uses only id and bucketId, which equal groups always share, so it stays consistent with
     * equals. For example, id 2 and bucketId 5 hash to 67; the int arithmetic wraps on overflow.
     */
    @Override
    public int hashCode() {
        return id * 31 + bucketId;
    }

    @Override
    public String toString() {
        // Lists only the identifying fields and the count, not the images or the other fields.
        return "GroupEntity{id=" + id + ", bucketId=" + bucketId + ", bucketName=" + bucketName + ", albumPath=" + albumPath + ", count=" + count + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format the Parcel constructor reads back, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeString(albumPath);
        dest.writeString(path);
        dest.writeString(coverPath);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeInt(hide ? 1 : 0);
        dest.writeLong(pinTime);
        dest.writeInt(albumType);
        dest.writeInt(dataType);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModify);
        dest.writeInt(sort);
        dest.writeInt(defaultSort);
        dest.writeInt(photoAlbumSort);
        dest.writeInt(videoAlbumSort);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(address);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(size);
        dest.writeLong(trashTime);
        dest.writeString(targetPath);
        // The images go last as a typed list, which the constructor rebuilds with
        // ImageEntity.CREATOR.
        dest.writeTypedList(images);
    }

    /**
     * Required by Parcelable; it rebuilds a group through the Parcel constructor.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
}
