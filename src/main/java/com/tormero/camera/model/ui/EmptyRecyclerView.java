/*
 * Shows either an optional empty view or the list itself, depending on whether the adapter is
 * missing or has zero items. setAdapter moves the data observer from the old adapter to the new
 * one, and full changes, inserts and removals each run updateEmptyView again. Nothing is toggled
 * until setEmptyView has been called.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view instead of itself while its adapter holds no item.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View mEmptyView;
    /**
     * Only callbacks that can change the item count are overridden; range-changed and moved events
     * leave the count unchanged.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        this(context, null);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateEmptyView() {
        if (mEmptyView == null) return;
        // A null adapter counts as empty, so the empty view also shows before any adapter is set.
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Unregistering first stops a replaced adapter from toggling the views on its later
        // changes.
        if (old != null) old.unregisterAdapterDataObserver(mObserver);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
        // This also runs for a null adapter, which then shows the empty view.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        updateEmptyView();
    }
}
