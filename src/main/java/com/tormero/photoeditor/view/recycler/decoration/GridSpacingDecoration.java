/*
 * Splits the spacing between the two cells on either side of each vertical gap, so every column
 * gives up the same total width and the cells stay equal in size. Items not laid out by a
 * GridLayoutManager get no offsets.
 */
package com.tormero.photoeditor.view.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacing between the cells of a grid, none on its outer edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The column is taken as position % spanCount, which matches the layout only when every
        // item occupies a single span.
        int column = position % spanCount;
        // For spacing 30 and 3 spans: column 0 gets left 0 and right 20, column 1 gets left 10 and
        // right 10, and column 2 gets left 20 and right 0. Each cell gives up 20, and every inner
        // gap is 20 + 10 = 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only rows after the first get a top gap, which keeps the top edge flush.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
