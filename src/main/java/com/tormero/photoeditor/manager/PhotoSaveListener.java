/*
 * Save listener whose onSaved does nothing with the paths. It has no fields, so its parcel is
 * empty. PhotoSelectListener attaches a new instance to every screen it opens.
 */
package com.tormero.photoeditor.manager;

import android.os.Parcel;

import java.util.List;

public class PhotoSaveListener implements IPhotoSaveListener {
    @Override
    public void onSaved(List<String> paths) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PhotoSaveListener() {
    }

    /**
     * Reads nothing, to match the empty writeToParcel.
     */
    protected PhotoSaveListener(Parcel in) {
    }

    public static final Creator<PhotoSaveListener> CREATOR = new Creator<PhotoSaveListener>() {
        @Override
        public PhotoSaveListener createFromParcel(Parcel source) {
            return new PhotoSaveListener(source);
        }

        @Override
        public PhotoSaveListener[] newArray(int size) {
            return new PhotoSaveListener[size];
        }
    };
}
