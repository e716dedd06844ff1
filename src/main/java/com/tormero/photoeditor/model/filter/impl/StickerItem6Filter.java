/*
 * ToneFilter look: brightness +0.01, contrast 1.08, saturation 1.05, tint 0.94/1.00/1.10 cooling
 * toward blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem6Filter extends ToneFilter {

    public StickerItem6Filter(Context context, int id) {
        super(id, 0.01f, 1.08f, 1.05f, 0.94f, 1.00f, 1.10f);
    }
}
