/*
 * ToneFilter look: brightness +0.04, contrast 1.00, saturation 1.15, tint 1.04/1.06/0.92 cutting
 * blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem5Filter extends ToneFilter {

    public StickerItem5Filter(Context context, int id) {
        super(id, 0.04f, 1.00f, 1.15f, 1.04f, 1.06f, 0.92f);
    }
}
