package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem4Filter extends ToneFilter {

    public LightItem4Filter(Context context, int id) {
        super(id, 0.03f, 1.05f, 1.05f, 1.00f, 0.95f, 1.10f);
    }
}
