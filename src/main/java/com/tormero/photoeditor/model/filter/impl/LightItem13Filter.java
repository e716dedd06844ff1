package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: light leak look.
 */
public class LightItem13Filter extends ToneFilter {

    public LightItem13Filter(Context context, int id) {
        super(id, 0.06f, 0.97f, 1.05f, 1.06f, 0.96f, 1.04f);
    }
}
