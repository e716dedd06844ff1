/*
 * ToneFilter look: brightness +0.05, contrast 1.08, saturation 1.18, tint 1.08/0.94/1.00 raising
 * red, lowering green.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem17Filter extends ToneFilter {

    public StickerItem17Filter(Context context, int id) {
        super(id, 0.05f, 1.08f, 1.18f, 1.08f, 0.94f, 1.00f);
    }
}
