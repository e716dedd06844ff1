/*
 * Holds the data of one sticker effect and builds its effect object. createEffect turns the effect
 * type and path into an object from the com.faceunity.a.k.k packages and returns null for types it
 * does not handle. Items are equal and hashed by bundleName only. They are passed as a Parcelable
 * whose read order must match its write order.
 */
package com.tormero.face.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.faceunity.a.f.d;
import com.lb.library.ObjectUtil;

public class StickerItem implements Parcelable {
    /**
     * Rebuilds items through the Parcel constructor, which relies on the field order of
     * writeToParcel.
     */
    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel source) {
            return new StickerItem(source);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };
    /**
     * Kept as an int; within this class it is only parceled and printed by toString.
     */
    private int description;// Description
    private int maxFace; // Maximum number of faces
    /**
     * Selects the class that createEffect builds. A value of 0 makes isNoEffect true, and only 1,
     * 2, 4, 5, 6 and 10 produce an effect.
     */
    private int effectType;
    /**
     * The no-arg constructor sets this to -1, while the Parcel constructor takes whatever value
     * was written.
     */
    private int screen;
    private String bundleName;
    private String displayName;
    private String iconUrl;
    private String imageUrl;
    private String path;
    private boolean enabled; // Whether enabled
    private long timestamp;

    /**
     * screen starts at -1, while every other int field starts at 0.
     */
    public StickerItem() {
        screen = -1;
    }

    /**
     * Reads in the same order that writeToParcel writes: five strings, four ints, the enabled flag
     * as an int, then the timestamp.
     */
    protected StickerItem(Parcel in) {
        this.bundleName = in.readString();
        this.iconUrl = in.readString();
        this.imageUrl = in.readString();
        this.path = in.readString();
        this.displayName = in.readString();
        this.maxFace = in.readInt();
        this.effectType = in.readInt();
        this.description = in.readInt();
        this.screen = in.readInt();
        // writeToParcel stores enabled as 1 or 0, so any non-zero int reads back as true.
        this.enabled = in.readInt() != 0;
        this.timestamp = in.readLong();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setMaxFace(int maxFace) {
        this.maxFace = maxFace;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getBundleName() {
        return bundleName;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getMaxFace() {
        return maxFace;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getDescription() {
        return description;
    }

    /**
     * Type 0 has no case in createEffect, so an item of that type always gets null from it.
     */
    public boolean isNoEffect() {
        return effectType == 0;
    }

    public int getScreen() {
        return screen;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Each handled type wraps path in a new d and passes it to the effect constructor; path is not
     * checked here. Any other type, including 0, 3 and 7 to 9, returns null, so callers must
     * handle null.
     */
    public com.faceunity.a.k.k.a_2 createEffect() {
        com.faceunity.a.k.k.a_2 effect;
        switch (effectType) {
            case 1:
                effect = new com.faceunity.a.k.k.j.a_2(new d(path));
                break;
            case 2:
                effect = new com.faceunity.a.k.k.b.a_2(new d(path));
                break;
            case 4:
                effect = new com.faceunity.a.k.k.e.a_2(new d(path));
                break;
            case 5:
                effect = new com.faceunity.a.k.k.i.a_2(new d(path));
                break;
            case 6:
                effect = new com.faceunity.a.k.k.g.a_2(new d(path));
                break;
            case 10:
                effect = new com.faceunity.a.k.k.f.a_2(new d(path));
                break;
            default:
                effect = null;
        }
        return effect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Identity rests on bundleName alone, so items with the same bundle but different paths or
     * types compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StickerItem that = (StickerItem) o;

        return ObjectUtil.equals(bundleName, that.bundleName);
    }

    /**
     * Hashes only bundleName, with 0 for null, in line with equals.
     */
    @Override
    public int hashCode() {
        return bundleName != null ? bundleName.hashCode() : 0;
    }

    /**
     * The label reads "Effect", and the output leaves out displayName, iconUrl, enabled and
     * timestamp.
     */
    @Override
    public String toString() {
        return "Effect{" +
                "bundleName='" + bundleName + '\'' +
                ", imageUrl=" + imageUrl +
                ", path='" + path + '\'' +
                ", maxFace=" + maxFace +
                ", effectType=" + effectType +
                ", screen=" + screen +
                ", description=" + description +
                '}';
    }

    /**
     * Keep this order matched to the Parcel constructor; the boolean is written as the int 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bundleName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.path);
        dest.writeString(this.displayName);
        dest.writeInt(this.maxFace);
        dest.writeInt(this.effectType);
        dest.writeInt(this.description);
        dest.writeInt(this.screen);
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeLong(this.timestamp);
    }
}
