package com.tormero.photoeditor.entity;

import android.content.Context;

/**
 * A photo of the Template editor with its filters.
 */
public class TemplatePhoto extends FilteredPhoto {

    public TemplatePhoto(Context context, Photo photo) {
        super(context, photo);
    }
}
