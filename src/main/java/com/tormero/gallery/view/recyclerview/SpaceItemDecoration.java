package com.tormero.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves half the given space on every side of each item, so neighbours are a full space apart;
 * the flags add the full space at the outer edges too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeHorizontalEdge;
    private final boolean includeVerticalEdge;

    public SpaceItemDecoration(int space) {
        this(space, false, false);
    }

    public SpaceItemDecoration(int space, boolean includeHorizontalEdge, boolean includeVerticalEdge) {
        this.space = space;
        this.includeHorizontalEdge = includeHorizontalEdge;
        this.includeVerticalEdge = includeVerticalEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
        if (includeHorizontalEdge && parent.getPaddingLeft() != half) {
            parent.setPadding(half, parent.getPaddingTop(), half, parent.getPaddingBottom());
            parent.setClipToPadding(false);
        }
        if (includeVerticalEdge && parent.getPaddingTop() != half) {
            parent.setPadding(parent.getPaddingLeft(), half, parent.getPaddingRight(), half);
            parent.setClipToPadding(false);
        }
    }
}
