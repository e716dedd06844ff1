/*
 * Passes the given id and a fixed set of six tone values to ToneFilter; the context goes unused.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: cool, muted.
 */
public class FrameToolFilter extends ToneFilter {

    public FrameToolFilter(Context context, int id) {
        super(id, 0.00f, 1.05f, 0.85f, 0.95f, 1.00f, 1.05f);
    }
}
