/*
 * ToneFilter look: brightness +0.03, contrast 1.04, saturation 1.35, tint 1.00/0.96/1.06 lowering
 * green, lifting blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem9Filter extends ToneFilter {

    public StickerItem9Filter(Context context, int id) {
        super(id, 0.03f, 1.04f, 1.35f, 1.00f, 0.96f, 1.06f);
    }
}
