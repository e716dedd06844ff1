/*
 * Parcelable callback given the selecting activity, a success flag, a method code and the chosen
 * photos.
 */
package com.tormero.photoeditor.manager;

import android.os.Parcelable;

import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.Photo;

import java.util.List;

public interface IPhotoSelectListener extends Parcelable {
    void onSelected(PhotoSelectActivity activity, boolean ok, int method, List<Photo> selectedPhotos);
}
