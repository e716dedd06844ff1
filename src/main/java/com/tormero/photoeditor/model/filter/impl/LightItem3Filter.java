package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem3Filter extends ToneFilter {

    public LightItem3Filter(Context context, int id) {
        super(id, 0.08f, 0.95f, 1.00f, 1.10f, 0.95f, 0.85f);
    }
}
