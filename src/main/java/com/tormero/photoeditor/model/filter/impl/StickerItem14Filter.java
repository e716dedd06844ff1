/*
 * ToneFilter look: brightness +0.07, contrast 0.94 flattening, saturation 1.12, tint
 * 1.12/1.00/0.94 warming.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem14Filter extends ToneFilter {

    public StickerItem14Filter(Context context, int id) {
        super(id, 0.07f, 0.94f, 1.12f, 1.12f, 1.00f, 0.94f);
    }
}
