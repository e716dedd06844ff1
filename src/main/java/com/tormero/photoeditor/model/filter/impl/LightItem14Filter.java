package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look, its level sets the brightness lift.
 */
public class LightItem14Filter extends ToneFilter {

    public LightItem14Filter(Context context, float level, int id) {
        super(id, 0.05f * level, 1.05f, 1.00f, 1.00f, 0.96f, 1.08f);
    }
}
