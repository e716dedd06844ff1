/*
 * ToneFilter look: brightness +0.04, contrast 1.06, saturation 1.25, tint 1.06/0.92/1.02 lowering
 * green.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem12Filter extends ToneFilter {

    public StickerItem12Filter(Context context, int id) {
        super(id, 0.04f, 1.06f, 1.25f, 1.06f, 0.92f, 1.02f);
    }
}
