/*
 * ToneFilter look: brightness +0.02, contrast 1.15, saturation 1.30, tint 1.00/0.94/1.04 lowering
 * green.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem4Filter extends ToneFilter {

    public StickerItem4Filter(Context context, int id) {
        super(id, 0.02f, 1.15f, 1.30f, 1.00f, 0.94f, 1.04f);
    }
}
