/*
 * ToneFilter look: no brightness shift, contrast 1.18, saturation 1.05, tint 1.00/1.00/1.08
 * lifting blue only.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: colour look.
 */
public class StickerItem13Filter extends ToneFilter {

    public StickerItem13Filter(Context context, int id) {
        super(id, 0.00f, 1.18f, 1.05f, 1.00f, 1.00f, 1.08f);
    }
}
