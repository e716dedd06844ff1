/*
 * Connects a RecyclerView's ItemTouchHelper to a DragCallback so items can be reordered by long
 * press but never swiped. getMovementFlags first asks canDrag, then picks drag directions from the
 * layout manager. onMove lets the callback accept each step, and only an accepted step reaches
 * onMoved, which tells the adapter the item moved. View holders that implement ItemDragListener
 * are told when a drag starts and when the item is released.
 */
package com.tormero.photoeditor.view.recycler.drag;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null; then getMovementFlags skips the canDrag check and onMove rejects every move, so
     * nothing is ever reordered.
     */
    private DragCallback dragCallback;

    public DragTouchCallback(DragCallback dragCallback) {
        this.dragCallback = dragCallback;
    }

    /**
     * Drag directions follow the layout manager; swiping is never allowed.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A position the callback refuses gets no flags at all, so ItemTouchHelper will not start
        // a drag on it.
        if (dragCallback != null && !dragCallback.canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlag = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so it has to be tested first;
        // any other layout manager leaves dragFlag at 0 and its items cannot be dragged.
        if (layoutManager instanceof GridLayoutManager) {
            // 表格布局，既可以横向拖拽，又可以纵向拖拽
            dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == RecyclerView.HORIZONTAL) {
                // 水平方向
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == RecyclerView.VERTICAL) {
                // 垂直方向
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        // Swipe flags are 0, which matches isItemViewSwipeEnabled returning false and the empty
        // onSwiped.
        return makeMovementFlags(dragFlag, 0);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // The data change itself belongs to dragCallback.onItemMove; here the adapter is only told
        // to move the item view into the target's slot.
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Because swiping is disabled, any non-idle state here is a drag; the holder hears about
        // it before super handles the selection.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onItemDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // clearView runs once the user has released the item and its settle animation is over, so
        // onItemDragEnd follows the earlier onItemDragStart.
        if (viewHolder instanceof ItemDragListener) {
            ((ItemDragListener) viewHolder).onItemDragEnd();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // 实现拖拽操作的时候会调用的方法
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // False keeps the item where it is; true lets ItemTouchHelper go on to call onMoved for
        // this step.
        return dragCallback != null && dragCallback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

}
