/*
 * Calls ToneFilter with the id and six constant tone values; context is not used.
 */
package com.tormero.photoeditor.model.filter.impl;

import android.content.Context;

/**
 * Effect list item: high contrast.
 */
public class JitterToolFilter extends ToneFilter {

    public JitterToolFilter(Context context, int id) {
        super(id, 0.00f, 1.20f, 1.20f, 1.03f, 0.98f, 0.96f);
    }
}
