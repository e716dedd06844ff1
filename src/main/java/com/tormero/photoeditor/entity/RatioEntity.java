/*
 * Describes one aspect ratio choice and finds entries by position in the list that
 * EditorConfigs.getRatios returns. Position is the whole identity: equals and hashCode use nothing
 * else. Width and height are the only mutable fields; the position, name and icon are fixed once
 * the entry is built. Entries are Parcelable, with both directions keeping one field order.
 */
package com.tormero.photoeditor.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.photoeditor.utils.EditorConfigs;

/**
 * An aspect ratio choice: its place in the list, label, icon and width:height. Width 0 means
 * none (free) and a negative width means the picture's own ratio.
 */
public class RatioEntity implements Parcelable {
    private final int position;
    private final String ratioName;
    private final int drawableId;
    /**
     * These are the only fields with setters, so a caller may change the ratio of an entry after
     * it is built.
     */
    private float width;
    private float height;

    public RatioEntity(int position, String ratioName, int drawableId, float width, float height) {
        this.position = position;
        this.ratioName = ratioName;
        this.drawableId = drawableId;
        this.width = width;
        this.height = height;
    }

    protected RatioEntity(Parcel in) {
        position = in.readInt();
        ratioName = in.readString();
        drawableId = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    public static final Creator<RatioEntity> CREATOR = new Creator<RatioEntity>() {
        @Override
        public RatioEntity createFromParcel(Parcel in) {
            return new RatioEntity(in);
        }

        @Override
        public RatioEntity[] newArray(int size) {
            return new RatioEntity[size];
        }
    };

    /** The entry of EditorConfigs.getRatios at the given position. */
    public static RatioEntity getRatioEntity(Context context, int position) {
        for (RatioEntity entity : EditorConfigs.getRatios(context)) {
            if (entity.getPosition() == position) {
                return entity;
            }
        }
        return null;
    }

    public int getPosition() {
        return position;
    }

    public String getRatioName() {
        return ratioName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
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
        // Only position counts, so two entries at the same position but with different names or
        // sizes are equal.
        return position == ((RatioEntity) o).position;
    }

    @Override
    public int hashCode() {
        // Returns the position itself as the hash, which stays consistent with equals.
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is position, name, icon, width, height; RatioEntity(Parcel) reads them back
        // in this order.
        dest.writeInt(position);
        dest.writeString(ratioName);
        dest.writeInt(drawableId);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }
}
