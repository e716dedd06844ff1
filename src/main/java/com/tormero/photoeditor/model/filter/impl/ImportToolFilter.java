package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: crisp, low colour.
 */
public class ImportToolFilter extends ToneFilter {

    public ImportToolFilter(Context context, int id) {
        super(id, -0.02f, 1.15f, 0.90f, 1.00f, 1.00f, 1.00f);
    }
}
