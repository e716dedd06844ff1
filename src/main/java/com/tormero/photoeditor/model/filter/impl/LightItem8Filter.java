package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem8Filter extends ToneFilter {

    public LightItem8Filter(Context context, int id) {
        super(id, 0.07f, 0.92f, 1.00f, 0.95f, 1.00f, 1.10f);
    }
}
