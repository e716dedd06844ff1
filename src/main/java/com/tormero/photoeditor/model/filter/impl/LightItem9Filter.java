package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem9Filter extends ToneFilter {

    public LightItem9Filter(Context context, int id) {
        super(id, 0.05f, 1.05f, 0.90f, 1.12f, 1.02f, 0.88f);
    }
}
