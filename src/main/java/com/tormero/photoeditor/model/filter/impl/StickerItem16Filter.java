/*
 * ToneFilter look: brightness +0.03, contrast 1.02, saturation 0.95 muting, tint 1.04/1.04/0.96
 * lowering blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem16Filter extends ToneFilter {

    public StickerItem16Filter(Context context, int id) {
        super(id, 0.03f, 1.02f, 0.95f, 1.04f, 1.04f, 0.96f);
    }
}
