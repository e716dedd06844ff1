package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: warm, slightly punchy.
 */
public class CropToolFilter extends ToneFilter {

    public CropToolFilter(Context context, int id) {
        super(id, 0.02f, 1.10f, 1.15f, 1.00f, 0.97f, 0.92f);
    }
}
