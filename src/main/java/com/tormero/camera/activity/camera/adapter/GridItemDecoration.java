/*
 * Adds space below the last row of a grid list and, once set, above its first row; other layout
 * managers get no extra offsets.
 */
package com.tormero.camera.activity.camera.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ActivityTracker;
import com.tormero.beautycam.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int bottomOffset;
    private int topOffset;

    public GridItemDecoration() {
        // The default bottom offset is 1.5 times the bottom_operation_height dimension, read
        // through the tracked context; for example, a 48 px dimension gives 72 px.
        this((int) (1.5d * ActivityTracker.getInstance().getContext()
                .getResources().getDimension(R.dimen.bottom_operation_height)));
    }

    public GridItemDecoration(int offset) {
        this.bottomOffset = offset;
    }

    public void setTopOffset(int topOffset) {
        // Only stored; it takes effect the next time item offsets are computed.
        this.topOffset = topOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            GridLayoutManager.SpanSizeLookup sizeLookup = glm.getSpanSizeLookup();
            int position = parent.getChildAdapterPosition(view);
            // Rows come from span group indexes. For example, 12 items in 5 spans, each item one
            // span wide, form rows 0, 1 and 2: items 10 and 11 get the bottom offset and items 0
            // to 4 get the top offset.
            int spanIndex = sizeLookup.getSpanGroupIndex(position, glm.getSpanCount());
            int lastSpanIndex = sizeLookup.getSpanGroupIndex(parent.getAdapter().getItemCount() - 1, glm.getSpanCount());
            // The last-row check comes first, so a grid with a single row gets only the bottom
            // offset, never the top one.
            if (spanIndex == lastSpanIndex) {
                outRect.bottom = bottomOffset;
            } else if (spanIndex == 0) {
                outRect.top = topOffset;
            }
        }
    }
}
