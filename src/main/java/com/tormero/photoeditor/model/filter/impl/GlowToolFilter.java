/*
 * Gives ToneFilter the id plus six fixed tone values, ignoring the context argument.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: bright glow.
 */
public class GlowToolFilter extends ToneFilter {

    public GlowToolFilter(Context context, int id) {
        super(id, 0.06f, 0.95f, 1.05f, 1.05f, 1.02f, 0.95f);
    }
}
