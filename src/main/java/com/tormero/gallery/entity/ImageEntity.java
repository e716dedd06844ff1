/*
 * Holds one media item: its path and bucket, size and dimensions, location and address parts, time
 * markers for favorite, hidden and trashed states, and color and hash values. It also implements
 * TaskPathInfo, giving file operations its path as title and source and targetPath as target.
 * Writing to a Parcel and the Parcel constructor use one fixed field order, and copy() reuses that
 * round trip. Identity is the path alone, so equals, hashCode and getKey all follow it. Several
 * pairs of methods are aliases over the same field.
 */
package com.tormero.gallery.entity;

import android.os.Parcel;
import android.net.Uri;
import android.os.Parcelable;

import com.tormero.file.api.TaskPathInfo;

/**
 * Mutable, and equal to any other ImageEntity with the same path, so changing path changes its
 * identity in sets and maps.
 */
public class ImageEntity implements Parcelable, TaskPathInfo {
    private long id;
    private String path;
    private int bucketId;
    private String bucketName;
    private long dateTaken;
    private long lastModified;
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    /**
     * Read by getMediaType, getType and the image or video checks; only the value 3 counts as
     * video.
     */
    private int mediaType;
    private long size;
    private String location;
    private String country;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String fullAddress;
    /**
     * Never null: it starts as empty, setAddress maps null to empty, and the Parcel constructor
     * does the same.
     */
    private String address = "";
    private int orientation;
    private long duration;
    /**
     * This and the next two timestamps act as flags: a positive value means favorite, hidden or
     * trashed, and zero means not.
     */
    private long collectTime;
    private long encryptTime;
    private long trashTime;
    /**
     * Also read and written as the original path through getOriginalPath and setOriginalPath.
     */
    private String originalData;
    private String tempEncryptAlbum;
    private String targetPath;
    private int groupId;
    private int avgRed;
    private int avgGreen;
    private int avgBlue;
    private double dctMean;
    private long hash;
    private int rotation;

    public ImageEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch on either side
     * shifts every later read.
     */
    protected ImageEntity(Parcel in) {
        id = in.readLong();
        path = in.readString();
        bucketId = in.readInt();
        bucketName = in.readString();
        dateTaken = in.readLong();
        lastModified = in.readLong();
        width = in.readInt();
        height = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        mediaType = in.readInt();
        size = in.readLong();
        location = in.readString();
        country = in.readString();
        adminArea = in.readString();
        subAdminArea = in.readString();
        locality = in.readString();
        subLocality = in.readString();
        thoroughfare = in.readString();
        fullAddress = in.readString();
        address = in.readString();
        // Keeps the non-null rule for address even when a null string was written.
        if (address == null) {
            address = "";
        }
        orientation = in.readInt();
        duration = in.readLong();
        collectTime = in.readLong();
        encryptTime = in.readLong();
        trashTime = in.readLong();
        originalData = in.readString();
        tempEncryptAlbum = in.readString();
        targetPath = in.readString();
        groupId = in.readInt();
        avgRed = in.readInt();
        avgGreen = in.readInt();
        avgBlue = in.readInt();
        dctMean = in.readDouble();
        hash = in.readLong();
        rotation = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public void setAdminArea(String adminArea) {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea() {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea) {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getThoroughfare() {
        return thoroughfare;
    }

    public void setThoroughfare(String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public long getEncryptTime() {
        return encryptTime;
    }

    public void setEncryptTime(long encryptTime) {
        this.encryptTime = encryptTime;
    }

    public long getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public String getTempEncryptAlbum() {
        return tempEncryptAlbum;
    }

    public void setTempEncryptAlbum(String tempEncryptAlbum) {
        this.tempEncryptAlbum = tempEncryptAlbum;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAvgRed() {
        return avgRed;
    }

    public void setAvgRed(int avgRed) {
        this.avgRed = avgRed;
    }

    public int getAvgGreen() {
        return avgGreen;
    }

    public void setAvgGreen(int avgGreen) {
        this.avgGreen = avgGreen;
    }

    public int getAvgBlue() {
        return avgBlue;
    }

    public void setAvgBlue(int avgBlue) {
        this.avgBlue = avgBlue;
    }

    public double getDctMean() {
        return dctMean;
    }

    public void setDctMean(double dctMean) {
        this.dctMean = dctMean;
    }

    public long getHash() {
        return hash;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** MediaStore media type: 1 image, 3 video. */
    public void setType(int type) {
        this.mediaType = type;
    }

    public int getType() {
        return mediaType;
    }

    /**
     * Anything other than 3 counts as an image, including 0 when the type was never set.
     */
    public boolean isImage() {
        return mediaType != 3;
    }

    public boolean isPicture() {
        return isImage();
    }

    public boolean isVideo() {
        return !isImage();
    }

    /**
     * Only image-type items with a path ending in .gif in any letter case qualify, e.g. "A.GIF". A
     * .gif with type 3 does not.
     */
    public boolean isAnimatedImage() {
        return isImage() && path != null && path.toLowerCase().endsWith(".gif");
    }

    public boolean isAnimated() {
        return isAnimatedImage();
    }

    public boolean isFavorite() {
        return collectTime > 0;
    }

    public boolean isTrashed() {
        return trashTime > 0;
    }

    public boolean isHidden() {
        return encryptTime > 0;
    }

    public long getLastModify() {
        return lastModified;
    }

    public void setLastModify(long lastModify) {
        this.lastModified = lastModify;
    }

    /** Date shown for the item: the date taken, else the modification time. */
    public long getDate() {
        return dateTaken > 0 ? dateTaken : lastModified;
    }

    /**
     * Returns the last path segment, e.g. "a.jpg" for "/x/a.jpg", or null when there is no path.
     */
    public String getDisplayName() {
        return path == null ? null : new java.io.File(path).getName();
    }

    /** The file operations' title of the item: its path. */
    @Override
    public String getTitle() {
        return path;
    }

    /** The file operations' target: where a copy, move or rename puts the file. */
    @Override
    public String getTaskName() {
        return targetPath;
    }

    /**
     * Returns null for every index; this item supplies paths, not content URIs.
     */
    @Override
    public Uri getUriAt(int index) {
        return null;
    }

    public String getLocationName() {
        return location;
    }

    /**
     * Writes the same field as setLocation, and setCountryName writes the same field as
     * setCountry.
     */
    public void setPlaceName(String placeName) {
        this.location = placeName;
    }

    public void setCountryName(String countryName) {
        this.country = countryName;
    }

    public String getOriginalPath() {
        return originalData;
    }

    public void setOriginalPath(String originalPath) {
        this.originalData = originalPath;
    }

    /** The file as it lies on disk now (inside the trash or hide folder when moved there). */
    public String getStoredPath() {
        return path;
    }

    @Override
    public String getSourcePath() {
        return path;
    }

    /**
     * String.valueOf turns a null path into "null", so every item without a path shares that key.
     */
    public String getIdentifier() {
        return String.valueOf(path);
    }

    public String getKey() {
        return getIdentifier();
    }

    /**
     * Makes a field-by-field copy by writing this item to a fresh Parcel and reading it back. The
     * position is rewound first so reading starts at the beginning, and the Parcel is recycled
     * even if reading throws.
     */
    public ImageEntity copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new ImageEntity(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Only the path decides equality, with two null paths equal, so the same file loaded twice
     * with different metadata counts as one item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEntity)) {
            return false;
        }
        String other = ((ImageEntity) o).path;
        return path == null ? other == null : path.equals(other);
    }

    /**
     * Hashes the path alone, matching equals; a null path gives 0.
     */
    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the format the Parcel constructor and copy() read back; a field added
     * here must be added there in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(bucketId);
        dest.writeString(bucketName);
        dest.writeLong(dateTaken);
        dest.writeLong(lastModified);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(mediaType);
        dest.writeLong(size);
        dest.writeString(location);
        dest.writeString(country);
        dest.writeString(adminArea);
        dest.writeString(subAdminArea);
        dest.writeString(locality);
        dest.writeString(subLocality);
        dest.writeString(thoroughfare);
        dest.writeString(fullAddress);
        dest.writeString(address);
        dest.writeInt(orientation);
        dest.writeLong(duration);
        dest.writeLong(collectTime);
        dest.writeLong(encryptTime);
        dest.writeLong(trashTime);
        dest.writeString(originalData);
        dest.writeString(tempEncryptAlbum);
        dest.writeString(targetPath);
        dest.writeInt(groupId);
        dest.writeInt(avgRed);
        dest.writeInt(avgGreen);
        dest.writeInt(avgBlue);
        dest.writeDouble(dctMean);
        dest.writeLong(hash);
        dest.writeInt(rotation);
    }

    /**
     * Required by Parcelable. GroupEntity also uses it to rebuild its image list.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
