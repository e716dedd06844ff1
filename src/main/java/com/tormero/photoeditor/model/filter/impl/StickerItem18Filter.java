/*
 * ToneFilter look: brightness +0.02, contrast 1.14, saturation 1.22, tint 0.94/0.98/1.10 cooling
 * toward blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem18Filter extends ToneFilter {

    public StickerItem18Filter(Context context, int id) {
        super(id, 0.02f, 1.14f, 1.22f, 0.94f, 0.98f, 1.10f);
    }
}
