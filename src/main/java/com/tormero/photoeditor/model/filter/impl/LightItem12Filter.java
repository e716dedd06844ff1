package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem12Filter extends ToneFilter {

    public LightItem12Filter(Context context, int id) {
        super(id, 0.02f, 1.10f, 1.10f, 1.00f, 1.06f, 0.94f);
    }
}
