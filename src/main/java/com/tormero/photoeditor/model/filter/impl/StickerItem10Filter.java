/*
 * ToneFilter look: brightness +0.05, contrast 0.98, saturation 1.00, tint 1.10/1.04/0.90 boosting
 * red, cutting blue.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem10Filter extends ToneFilter {

    public StickerItem10Filter(Context context, int id) {
        super(id, 0.05f, 0.98f, 1.00f, 1.10f, 1.04f, 0.90f);
    }
}
