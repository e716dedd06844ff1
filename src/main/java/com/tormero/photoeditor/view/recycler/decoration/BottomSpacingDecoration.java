package com.tormero.photoeditor.view.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds bottom space under the last row, so the end of the list can scroll clear of a panel
 * that covers the bottom of the screen.
 */
public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int bottom;

    public BottomSpacingDecoration(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int count = state.getItemCount();
        int lastRowStart = count - 1 - (count - 1) % spanCount;
        if (position >= lastRowStart) {
            outRect.bottom += bottom;
        }
    }
}
