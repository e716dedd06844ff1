/*
 * ToneFilter look: brightness +0.06, contrast 0.92 flattening, saturation 1.20, tint
 * 1.08/0.96/0.98 warming red.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem7Filter extends ToneFilter {

    public StickerItem7Filter(Context context, int id) {
        super(id, 0.06f, 0.92f, 1.20f, 1.08f, 0.96f, 0.98f);
    }
}
