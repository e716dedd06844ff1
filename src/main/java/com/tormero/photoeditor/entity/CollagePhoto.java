package com.tormero.photoeditor.entity;

import android.content.Context;

/**
 * A photo of the Collage editor with its filters.
 */
public class CollagePhoto extends FilteredPhoto {

    public CollagePhoto(Context context, Photo photo) {
        super(context, photo);
    }
}
