/*
 * ToneFilter look: no brightness shift, contrast 1.10, saturation 1.25, tint 0.96/1.02/1.08
 * cooling toward blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem2Filter extends ToneFilter {

    public StickerItem2Filter(Context context, int id) {
        super(id, 0.00f, 1.10f, 1.25f, 0.96f, 1.02f, 1.08f);
    }
}
