package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem7Filter extends ToneFilter {

    public LightItem7Filter(Context context, int id) {
        super(id, 0.04f, 1.00f, 1.15f, 1.10f, 0.92f, 0.92f);
    }
}
