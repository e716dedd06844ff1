/*
 * Builds the freestyle editor's filter picker, made of a horizontal list of filter sets, a
 * horizontal list of the filters in the opened set, a "none" button and an intensity seek bar that
 * lives in the activity's layout. Opening a set reloads the filter list from the factory. Picking
 * a filter resets its intensity to 100, shows the seek bar and applies the filter to the
 * FreeStyleView together with the index of the set it came from. Dragging the seek bar changes the
 * current filter's intensity on every step, but the filter is sent to the view again only when the
 * touch ends.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.PhotoEditState;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class FreestyleFilterPager extends BasePage implements View.OnClickListener {

    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private EffectListFactory gpuFilterFactory;
    private RecyclerView mFilterSetRecyclerView, mFilterRecyclerView;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    /**
     * The opened position is the set whose filters are listed, and the select position is the set
     * the applied filter belongs to. They differ once the user browses another set without picking
     * from it, and the select position is -1 after "none".
     */
    private int mFilterSetOpenedPosition, mFilterSetSelectPosition;
    private LinearLayout layoutSeekBar;
    private FilterSeekBar seekBarFilter;
    private TextView tvProgress;
    /**
     * This stays null until refreshData runs at the end of the constructor, and the seek bar
     * listener and showSeekBarLayout dereference it.
     */
    private Filter currentFilter;

    public FreestyleFilterPager(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        gpuFilterFactory = new EffectListFactory(activity);
        // initView must come first, because refreshData calls filterAdapter, which initView
        // creates.
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.freestyle_filter_pager, null);
        View btnNone = mContentView.findViewById(AppResources.IdRes.btn_none);
        btnNone.setOnClickListener(this);
        // The seek bar row is looked up in the activity's hierarchy, not in this page's inflated
        // content. Child 0 must be the FilterSeekBar and child 1 the TextView, or the casts below
        // fail.
        layoutSeekBar = (LinearLayout) mActivity.findViewById(AppResources.IdRes.layout_seek_bar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Only the filter object is changed here; the view is not re-set until
                // onStopTrackingTouch, so a drag costs one apply.
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The filter is reapplied with the set it was picked from, not the set that is
                // currently open.
                freeStyleView.setFilter(currentFilter, mFilterSetSelectPosition);
            }
        });

        mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.filter_set_recycler_view);
        int top = DensityUtils.dpToPx(mActivity, 8.0F);
        int topBottom = top;
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0,
                true, false, top, topBottom);
        mFilterSetRecyclerView.addItemDecoration(spaceItemDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mFilterSetAdapter = new FilterSetAdapter(mActivity, gpuFilterFactory, new FilterSetAdapter.FilterSetSelector() {
            @Override
            public int getSelectedPosition() {
                return mFilterSetOpenedPosition;
            }

            @Override
            public void setSelectedPosition(int position) {
                mFilterSetOpenedPosition = position;
                // Factory types are numbered from 1 while list positions start at 0, so opening
                // the third set (position 2) loads type 3. The list is scrolled back to its start
                // so the new set is not shown mid-scroll.
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
                mFilterRecyclerView.scrollToPosition(0);
            }
        });
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.filter_recycler_view);
        spaceItemDecoration = new SpaceItemDecoration(DensityUtils.dpToPx(mActivity, 2.0F),
                true, false, DensityUtils.dpToPx(mActivity, 2.0F), DensityUtils.dpToPx(mActivity, 2.0F));
        mFilterRecyclerView.addItemDecoration(spaceItemDecoration);
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                showSeekBarLayout(true);
            }

            @Override
            public void onFilterSelected(final Filter filter) {
                // A pick from the open set makes that set the applied one.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
                currentFilter = filter;
                // Every new pick starts at full intensity, whatever was set on it before.
                currentFilter.setIntensity(100);
                showSeekBarLayout(true);
                freeStyleView.setFilter(currentFilter, mFilterSetSelectPosition);
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;
            }

            @Override
            public int getSelectedGroupIndex() {
                return mFilterSetOpenedPosition;
            }
        });

        mFilterRecyclerView.setAdapter(filterAdapter);
        // The opened position is still 0 here, so the list starts with type 1.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
    }

    @Override
    public void onClick(View v) {
        // Only btnNone registers this listener, so any click means "no filter". It hides the
        // slider, marks the set as -1 and applies the factory's default item.
        showSeekBarLayout(false);
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();
        freeStyleView.setFilter(currentFilter, mFilterSetSelectPosition);
    }

    @Override
    public void refreshData() {
        // Without a current photo, the filter and set position come from the view itself.
        // Otherwise they come from the photo's first filter and getFilterCount(). Either way a
        // missing filter falls back to the default item.
        PhotoEditState photo = freeStyleView.getCurrentPhoto();
        if (photo == null) {
            currentFilter = freeStyleView.getFilter() == null ? gpuFilterFactory.getDefaultItem()
                    : freeStyleView.getFilter();
            mFilterSetSelectPosition = freeStyleView.getFilterSetPosition();
        } else {
            currentFilter = photo.getFirstFilter() == null ? gpuFilterFactory.getDefaultItem()
                    : photo.getFirstFilter();
            mFilterSetSelectPosition = photo.getFilterCount();
        }
        filterAdapter.refreshCheckStates();
    }

    public void showSeekBarLayout(boolean show) {
        // The slider appears only when asked for and the current filter is not the default item,
        // so the "none" state never shows it. Its progress is seeded from the filter.
        if (show && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.VISIBLE);
            seekBarFilter.setProgress(currentFilter.getProgress());
        } else {
            // INVISIBLE keeps the row's space in the layout, whereas GONE would let the views
            // around it move.
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
