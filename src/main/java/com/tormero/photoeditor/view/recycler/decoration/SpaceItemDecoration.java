/*
 * getItemOffsets chooses one of two layouts for each item. The grid branch runs only when isGrid
 * is set and the manager is a GridLayoutManager. Every other case is handled as a linear list:
 * horizontal only for a horizontal LinearLayoutManager, vertical for anything else. In the list
 * branch each item carries the gap on its leading side, so neighbouring items end up space apart.
 */
package com.tormero.photoeditor.view.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for lists and grids. In a list, items are space apart; the first item's leading edge
 * gets startSpace and the last item's trailing edge endSpace (both space when only includeEdge is
 * given). In a grid (isGrid), cells are space apart on both axes, with the outer edges too when
 * includeEdge is set.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdge;
    private final boolean isGrid;
    private final int startSpace;
    private final int endSpace;

    public SpaceItemDecoration(int space, boolean includeEdge, boolean isGrid) {
        // The three-argument form derives both end spaces from includeEdge: space when it is set,
        // 0 otherwise.
        this(space, includeEdge, isGrid, includeEdge ? space : 0, includeEdge ? space : 0);
    }

    public SpaceItemDecoration(int space, boolean includeEdge, boolean isGrid, int startSpace, int endSpace) {
        this.space = space;
        this.includeEdge = includeEdge;
        this.isGrid = isGrid;
        this.startSpace = startSpace;
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int count = state.getItemCount();
        if (isGrid && manager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            int column = position % spanCount;
            if (includeEdge) {
                // With edges included, all gaps, the outer ones too, equal space. For space 30 and
                // 3 spans, column 0 gets left 30 and right 10, column 1 left 20 and right 20, and
                // column 2 left 10 and right 30.
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;
                // Only the first row gets the top edge. Every row gets a bottom offset, which also
                // forms the gap between rows.
                if (position < spanCount) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            } else {
                // Same split as GridSpacingDecoration: inner gaps of space, outer edges flush, and
                // a top gap only from the second row on.
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
                if (position >= spanCount) {
                    outRect.top = space;
                }
            }
            return;
        }
        boolean horizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        // Example for a vertical list of 3 items with space 8, startSpace 16 and endSpace 24: the
        // tops are 16, 8 and 8, and only the last item gets bottom 24.
        int leading = position == 0 ? startSpace : space;
        // count comes from the state, so in a single-item list position 0 gets both startSpace and
        // endSpace.
        int trailing = position == count - 1 ? endSpace : 0;
        if (horizontal) {
            outRect.left = leading;
            outRect.right = trailing;
        } else {
            outRect.top = leading;
            outRect.bottom = trailing;
        }
    }
}
