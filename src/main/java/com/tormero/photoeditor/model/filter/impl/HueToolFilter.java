package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: vivid magenta cast.
 */
public class HueToolFilter extends ToneFilter {

    public HueToolFilter(Context context, int id) {
        super(id, 0.00f, 1.00f, 1.30f, 1.00f, 0.95f, 1.05f);
    }
}
