/*
 * Base adapter that places an optional header view at position 0, ahead of the subclass data, and
 * shifts data indexes by one when the header exists. Subclasses supply the data count, item
 * holders and binding. This class routes RecyclerView callbacks through createHolder, bindHolder
 * and getDataPosition, and widens header rows to the full width in grid and staggered layouts.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class HeaderRecyclerAdapter extends RecyclerView.Adapter {

    private View headerView;

    protected abstract int getDataCount();

    public abstract SimpleHolder createItemHolder(ViewGroup parent, int viewType);

    public static class SimpleHolder extends RecyclerView.ViewHolder {
        public SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager that is already set on the RecyclerView at attach time gets the
        // span lookup; other managers are left as they are.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types 0 and 2 fill the whole row; all other types take one column.
                    if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((SimpleHolder) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        bindHolderWithPayload((SimpleHolder) viewHolder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleHolderAttached((SimpleHolder) holder);
    }

    public void handleHolderAttached(SimpleHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            // In a staggered grid the item at layout position 0 spans every column, and every
            // other holder is reset to one column, since holders are reused across positions.
            params.setFullSpan(viewHolder.getLayoutPosition() == 0);
        }
    }

    @Override
    public int getItemCount() {
        // With a header, the count is one more than the data, so 5 data rows give 6 positions.
        return headerView == null ? getDataCount() : getDataCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 1;
        }
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public void bindHolder(SimpleHolder viewHolder, int position) {
        // The header row has nothing to bind, so type 0 returns early.
        if (getItemViewType(position) == 0) {
            return;
        }
        // The data index comes from the holder's layout position, not from the position argument.
        final int dataPosition = getDataPosition(viewHolder);
        bindItem(viewHolder, dataPosition, null);
    }

    public void bindHolderWithPayload(SimpleHolder viewHolder, int position, List<Object> payloads) {
        if (getItemViewType(position) == 0) {
            return;
        }
        final int dataPosition = getDataPosition(viewHolder);
        bindItem(viewHolder, dataPosition, payloads);
    }

    public abstract void bindItem(SimpleHolder viewHolder, int position, List<Object> payloads);

    public int getDataPosition(SimpleHolder viewHolder) {
        int position = viewHolder.getLayoutPosition();
        // With a header, layout position 3 maps to data index 2; without one, the positions match.
        return headerView != null ? position - 1 : position;
    }

    public SimpleHolder createHolder(ViewGroup parent, int viewType) {
        // A type 0 holder wraps the shared headerView only when one is set; every other case asks
        // the subclass.
        return headerView != null && viewType == 0 ? new SimpleHolder(headerView) : createItemHolder(parent, viewType);
    }
}
