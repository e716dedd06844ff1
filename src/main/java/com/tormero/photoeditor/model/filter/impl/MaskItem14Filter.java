package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: muted mask look.
 */
public class MaskItem14Filter extends ToneFilter {

    public MaskItem14Filter(Context context, int id) {
        super(id, 0.00f, 0.90f, 0.50f, 1.08f, 1.00f, 0.92f);
    }
}
