package com.tormero.photoeditor.entity;

import android.content.Context;

/**
 * A photo of the MultiFit editor with its filters.
 */
public class MultiFitPhoto extends FilteredPhoto {

    public MultiFitPhoto(Context context, Photo photo) {
        super(context, photo);
    }
}
