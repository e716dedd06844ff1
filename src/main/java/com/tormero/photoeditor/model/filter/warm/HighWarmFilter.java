/*
 * Strong warm look via ToneFilter: brightness +0.02, contrast 1.05, saturation 1.10, red ×1.12 and
 * blue ×0.85.
 */
package com.tormero.photoeditor.model.filter.warm;

import android.content.Context;

import com.tormero.photoeditor.model.filter.impl.ToneFilter;
/**
 * Effect list item: strong warm tint.
 */
public class HighWarmFilter extends ToneFilter {

    public HighWarmFilter(Context context, int id) {
        super(id, 0.02f, 1.05f, 1.10f, 1.12f, 1.00f, 0.85f);
    }
}
