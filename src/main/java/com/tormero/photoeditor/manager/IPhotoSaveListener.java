/*
 * Parcelable callback given the saved file paths; onPhotoSaved just forwards them to onSaved.
 */
package com.tormero.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

public interface IPhotoSaveListener extends Parcelable {
    void onSaved(List<String> paths);

    /** The same as onSaved. */
    default void onPhotoSaved(List<String> paths) {
        onSaved(paths);
    }
}
