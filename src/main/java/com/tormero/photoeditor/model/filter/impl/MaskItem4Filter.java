package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: muted mask look.
 */
public class MaskItem4Filter extends ToneFilter {

    public MaskItem4Filter(Context context, int id) {
        super(id, 0.00f, 1.25f, 0.60f, 1.00f, 1.00f, 1.00f);
    }
}
