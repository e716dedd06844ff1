package com.tormero.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For grids with section headers: a header (an item that spans the whole row) gets no side
 * spacing, so its text lines up with the list edge.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final RecyclerView.Adapter<?> adapter;

    public GridSpacingDecoration(Context context, RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof GridLayoutManager) || parent.getAdapter() != adapter) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (manager.getSpanSizeLookup().getSpanSize(position) == manager.getSpanCount()) {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
