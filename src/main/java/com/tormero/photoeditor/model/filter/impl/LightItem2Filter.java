package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem2Filter extends ToneFilter {

    public LightItem2Filter(Context context, int id) {
        super(id, 0.05f, 1.00f, 1.10f, 1.08f, 1.00f, 0.90f);
    }
}
