/*
 * RecyclerView that swaps itself with an empty view by item count. setAdapter moves one observer
 * from the old adapter to the new one. checkIfEmpty reruns on each change, insert and remove that
 * observer sees, and on setAdapter and setEmptyView. Inserts at the top can also scroll the list
 * back to position 0.
 */
package com.tormero.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The gallery's list: shows its empty view instead of itself while the adapter holds no item.
 */
public class GalleryRecyclerView extends FastBarRecyclerView {

    private View emptyView;
    /**
     * Off by default; when on, items inserted at index 0 bring the list back to the top so they
     * can be seen.
     */
    private boolean alwaysScrollToTop;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
            if (alwaysScrollToTop && positionStart == 0) {
                scrollToPosition(0);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering from the old adapter keeps it from toggling the views after it has been
        // replaced.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public void setAlwaysScrollToTop(boolean alwaysScrollToTop) {
        this.alwaysScrollToTop = alwaysScrollToTop;
    }

    private void checkIfEmpty() {
        if (emptyView == null) {
            return;
        }
        // No adapter counts as empty, the same as zero items.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The list and the empty view always get opposite visibility; nothing toggles until an
        // empty view is set.
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
