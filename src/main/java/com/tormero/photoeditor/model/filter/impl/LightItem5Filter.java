package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem5Filter extends ToneFilter {

    public LightItem5Filter(Context context, int id) {
        super(id, 0.06f, 0.90f, 0.95f, 1.05f, 1.05f, 0.90f);
    }
}
