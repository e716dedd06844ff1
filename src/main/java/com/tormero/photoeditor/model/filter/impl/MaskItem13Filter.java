package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: muted mask look.
 */
public class MaskItem13Filter extends ToneFilter {

    public MaskItem13Filter(Context context, int id) {
        super(id, 0.02f, 1.30f, 0.80f, 1.05f, 0.98f, 0.95f);
    }
}
