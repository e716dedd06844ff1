/*
 * ToneFilter look: brightness +0.02, contrast 1.12, saturation 1.15, tint 0.96/1.06/1.00 favouring
 * green over red.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem11Filter extends ToneFilter {

    public StickerItem11Filter(Context context, int id) {
        super(id, 0.02f, 1.12f, 1.15f, 0.96f, 1.06f, 1.00f);
    }
}
