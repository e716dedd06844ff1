package com.tormero.photoeditor.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical GridLayoutManager used by the sticker grids.
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
