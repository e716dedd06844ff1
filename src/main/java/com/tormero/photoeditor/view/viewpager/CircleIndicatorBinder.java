/*
 * Wires one CircleIndicatorView to a ViewPager2 through a shared sync step, which reads the item
 * count and current page and sets visibility. Adapter data changes rerun the full sync, and page
 * selection only moves the highlighted dot. One sync at the end sets the initial state.
 */
package com.tormero.photoeditor.view.viewpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps a CircleIndicatorView in step with a ViewPager2: one dot per item, the current page
 * selected. The indicator is hidden while there is at most one page.
 */
public class CircleIndicatorBinder {

    public static void bind(final ViewPager2 viewPager, final CircleIndicatorView indicator) {
        // The adapter is read once here, so it must be set on the pager before bind is called. An
        // adapter set later is not observed, and a null one leaves the count at 0.
        final RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        final Runnable sync = new Runnable() {
            @Override
            public void run() {
                int count = adapter == null ? 0 : adapter.getItemCount();
                indicator.setCount(count);
                indicator.setSelectedIndex(viewPager.getCurrentItem());
                // Zero or one page hides the indicator. Count and selection are still updated, so
                // the indicator is right if it is shown again.
                indicator.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            }
        };
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    sync.run();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    sync.run();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    sync.run();
                }
            });
        }
        // Page selection only moves the selected index, since changing pages does not change the
        // count.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.setSelectedIndex(position);
            }
        });
        // Runs once now so the indicator matches the pager before any change arrives.
        sync.run();
    }
}
