package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look, its level sets the brightness lift.
 */
public class LightItem10Filter extends ToneFilter {

    public LightItem10Filter(Context context, float level, int id) {
        super(id, 0.05f * level, 1.00f, 1.05f, 1.10f, 0.98f, 0.90f);
    }
}
