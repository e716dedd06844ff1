/*
 * ToneFilter look: brightness +0.05, contrast 0.95 flattening, saturation 1.10, tint
 * 1.10/1.00/0.92 warming.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem3Filter extends ToneFilter {

    public StickerItem3Filter(Context context, int id) {
        super(id, 0.05f, 0.95f, 1.10f, 1.10f, 1.00f, 0.92f);
    }
}
