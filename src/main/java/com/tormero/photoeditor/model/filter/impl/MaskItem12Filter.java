package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: muted mask look.
 */
public class MaskItem12Filter extends ToneFilter {

    public MaskItem12Filter(Context context, int id) {
        super(id, -0.03f, 1.10f, 0.70f, 0.95f, 1.00f, 1.08f);
    }
}
