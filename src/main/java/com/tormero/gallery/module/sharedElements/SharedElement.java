/*
 * Parcelable holder for one ImageEntity, which can be passed through a Parcel.
 */
package com.tormero.gallery.module.sharedElements;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.gallery.entity.ImageEntity;

public class SharedElement implements Parcelable {
    public SharedElement() {
    }

    /**
     * Stays null when the no-argument constructor is used.
     */
    protected ImageEntity imageEntity;

    protected SharedElement(Parcel input) {
        // Reads the single parcelable that writeToParcel writes, using ImageEntity's class loader.
        this.imageEntity = input.readParcelable(ImageEntity.class.getClassLoader());
    }

    public static final Creator<SharedElement> CREATOR = new Creator<SharedElement>() {
        @Override
        public SharedElement createFromParcel(Parcel source) {
            return new SharedElement(source);
        }

        @Override
        public SharedElement[] newArray(int size) {
            return new SharedElement[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the entity, which is the one value the Parcel constructor reads back.
     */
    public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(imageEntity,Parcelable.PARCELABLE_WRITE_RETURN_VALUE); }
}
