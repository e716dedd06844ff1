/*
 * Mild warm look via ToneFilter: brightness +0.01, contrast 1.02, saturation 1.05, red ×1.06, blue
 * ×0.93, smaller than HighWarmFilter's shifts.
 */
package com.tormero.photoeditor.model.filter.warm;

import android.content.Context;

import com.tormero.photoeditor.model.filter.impl.ToneFilter;
/**
 * Effect list item: mild warm tint.
 */
public class NormalWarmFilter extends ToneFilter {

    public NormalWarmFilter(Context context, int id) {
        super(id, 0.01f, 1.02f, 1.05f, 1.06f, 1.00f, 0.93f);
    }
}
