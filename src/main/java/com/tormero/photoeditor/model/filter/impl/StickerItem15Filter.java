/*
 * ToneFilter look: brightness +0.01, contrast 1.10, saturation 1.40, tint 0.98/1.02/1.02 slightly
 * cooling red.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem15Filter extends ToneFilter {

    public StickerItem15Filter(Context context, int id) {
        super(id, 0.01f, 1.10f, 1.40f, 0.98f, 1.02f, 1.02f);
    }
}
