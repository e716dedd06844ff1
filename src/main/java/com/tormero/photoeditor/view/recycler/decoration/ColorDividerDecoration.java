/*
 * Reserves a strip of height pixels below each qualifying item and paints it in the configured
 * colour. getItemOffsets and onDraw share hasDivider, so the space reserved and the strips painted
 * match item for item.
 */
package com.tormero.photoeditor.view.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given height and colour under each item of a vertical list; under the last item
 * only when showLast is set.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final boolean showLast;
    private final Paint paint = new Paint();

    public ColorDividerDecoration(int height, int color, boolean showLast) {
        this.height = height;
        this.showLast = showLast;
        paint.setColor(color);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position get no divider. Otherwise every item qualifies when
        // showLast is set; without it, all items but index count - 1 qualify, so with 5 items
        // positions 0 to 3 get a divider.
        return position != RecyclerView.NO_POSITION && (showLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent, state)) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The strips span the list's width inside its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                // Each strip starts at the child's bottom, inside the offset reserved below it;
                // onDraw paints beneath the item views.
                int top = child.getBottom();
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
