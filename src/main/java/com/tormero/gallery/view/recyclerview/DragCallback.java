/*
 * ItemTouchHelper callback that allows dragging but not swiping. getMovementFlags asks the
 * DragListener whether the held item may move and picks directions from the layout manager. onMove
 * asks again about the target position and passes the pair to the adapter when it implements
 * ItemMoveListener.
 */
package com.tormero.gallery.view.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for the album lists: items that the listener allows move, and the adapter (an
 * ItemMoveListener) is told each move.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        boolean canMove(int position);
    }

    private final DragListener listener;
    /**
     * Long-press drag is on by default; turning it off leaves only drags started through
     * ItemTouchHelper directly.
     */
    private boolean longPressDragEnabled = true;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // No swipe flags are ever returned, so onSwiped is never reached.
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // An item the listener refuses gets no flags, so it cannot be picked up at all.
        if (!listener.canMove(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Grids also allow sideways moves, since neighbours there lie left and right; linear lists
        // move only up and down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A movable item still cannot land on a position the listener refuses, which keeps refused
        // items fixed in place.
        if (!listener.canMove(to)) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(from, to);
        }
        // Returning true tells ItemTouchHelper the move to the target took place.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
