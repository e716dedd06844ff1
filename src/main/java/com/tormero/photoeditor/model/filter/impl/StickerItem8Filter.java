/*
 * ToneFilter look: no brightness shift, contrast 1.20, saturation 1.10, tint 1.02/1.02/0.94
 * cutting blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem8Filter extends ToneFilter {

    public StickerItem8Filter(Context context, int id) {
        super(id, 0.00f, 1.20f, 1.10f, 1.02f, 1.02f, 0.94f);
    }
}
