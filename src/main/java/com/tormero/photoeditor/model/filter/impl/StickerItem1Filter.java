/*
 * ToneFilter look: brightness +0.03, contrast 1.05, saturation 1.20, tint 1.06/0.98/0.95 gently
 * warming.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem1Filter extends ToneFilter {

    public StickerItem1Filter(Context context, int id) {
        super(id, 0.03f, 1.05f, 1.20f, 1.06f, 0.98f, 0.95f);
    }
}
