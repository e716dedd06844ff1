/*
 * Builds the collage filter page: a horizontal list of filter sets, a second list showing the
 * filters of the opened set, and a seek bar that sets the chosen filter's strength. Opening a set
 * through the selector callback reloads filterAdapter from the factory. Picking a filter stores it
 * as currentFilter, resets its progress, shows the seek bar and sends it with its set position to
 * collageView. Dragging only changes the filter's progress, and releasing sends it to collageView
 * again. refreshData reads the filter back from the selected photo, or from the collage when no
 * photo is selected.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class CollageFilterPager extends BasePage implements View.OnClickListener {
    private CollageActivity activity;
    private CollageView collageView;

    private Filter currentFilter;
    /**
     * Two positions are tracked: mFilterSetSelectPosition is the set the applied filter came from
     * (-1 after the none button), while mFilterSetOpenedPosition is the set currently shown in the
     * second list; they differ while the user browses another set without picking.
     */
    private int mFilterSetSelectPosition; // 已选滤镜的位置
    private int mFilterSetOpenedPosition; // 已选展开的位置

    private FilterAdapter filterAdapter;
    private FilterSetAdapter mFilterSetAdapter;
    private EffectListFactory gpuFilterFactory;

    // views
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private FilterSeekBar seekBarFilter;
    private RecyclerView mFilterRecyclerView; // 滤镜二级目录
    private RecyclerView mFilterSetRecyclerView; // 滤镜一级目录

    public CollageFilterPager(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        gpuFilterFactory = new EffectListFactory(activity);
        // initView must run before refreshData, because refreshData calls
        // filterAdapter.refreshCheckStates and filterAdapter is only created inside initView.
        initView();
        // 初始化数据
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(LayoutRes.collage_filter_pager, null);

        // 无滤镜按钮
        mContentView.findViewById(IdRes.btn_none).setOnClickListener(this);

        // SeekBar
        layoutSeekBar = mActivity.findViewById(IdRes.layout_seek_bar);
        // The seek bar layout is looked up in the activity rather than in mContentView, and the
        // casts expect the FilterSeekBar as child 0 and the progress TextView as child 1.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Each step only writes the progress into the filter; collageView receives it
                // once, when the drag ends, so the collage is not re-applied for every step.
                // currentFilter must already be set, which refreshData ensures.
                currentFilter.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setFilter(currentFilter, mFilterSetSelectPosition);
            }
        });

        mFilterSetRecyclerView = mContentView.findViewById(IdRes.filter_set_recycler_view);
        int space = DensityUtils.dpToPx(mActivity, 8);
        SpaceItemDecoration decoration = new SpaceItemDecoration(0, true, false, space, space);
        mFilterSetRecyclerView.addItemDecoration(decoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity,
                RecyclerView.HORIZONTAL, false));

        FilterSetAdapter.FilterSetSelector filterSetSelector = new FilterSetAdapter.FilterSetSelector() {
            @Override
            public int getSelectedPosition() {
                return mFilterSetOpenedPosition;
            }

            @Override
            public void setSelectedPosition(int position) {
                mFilterSetOpenedPosition = position;
                // Set positions map to factory types shifted by one, so opening set 0 loads type 1
                // and set 2 loads type 3.
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
                // Jumps back to the first filter so a newly opened set is not shown at the
                // previous set's scroll offset.
                mFilterRecyclerView.scrollToPosition(0);
            }
        };

        mFilterSetAdapter = new FilterSetAdapter(mActivity, gpuFilterFactory, filterSetSelector);
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);


        mFilterRecyclerView = mContentView.findViewById(IdRes.filter_recycler_view);
        int spaceInsideBitmap = DensityUtils.dpToPx(mActivity, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spaceInsideBitmap, true, false,
                spaceInsideBitmap, spaceInsideBitmap);
        mFilterRecyclerView.addItemDecoration(spaceItemDecoration);
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        FilterAdapter.OnFilterSelectListener selectListener = new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                // Tapping the filter that is already selected does not re-apply it; it only brings
                // the seek bar back.
                showSeekBarLayout(true);
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // The opened set becomes the applied set only here, when a filter is actually
                // picked, so merely browsing sets never changes what collageView stores.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
                currentFilter = filter;
                // Every fresh pick starts at full strength 100, discarding any progress the filter
                // object carried before.
                currentFilter.setProgress(100);
                showSeekBarLayout(true);
                collageView.setFilter(currentFilter, mFilterSetSelectPosition);
            }

            @Override
            public Filter getSelectedFilter() {
                return currentFilter;
            }

            @Override
            public int getSelectedGroupIndex() {
                return mFilterSetOpenedPosition;
            }
        };

        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, selectListener);
        mFilterRecyclerView.setAdapter(filterAdapter);

        // Both position fields start at 0, so the second list first shows the filters of set 0,
        // that is factory type 1.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
    }

    @Override
    public void onClick(View v) {
        // 隐藏 SeekBar 布局
        showSeekBarLayout(false);
        // -1 marks that no set is applied; the factory's default item is sent to collageView, and
        // the seek bar stays hidden for it.
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();
        collageView.setFilter(currentFilter, mFilterSetSelectPosition);
    }

    @Override
    public void refreshData() {
        CollagePhoto photo = collageView.getCurrentPhoto();
        if (photo == null) {
            // With no photo selected the collage-wide filter is used; in either branch a missing
            // filter is replaced by the default item, so the seek bar listener does not meet a
            // null filter.
            currentFilter = collageView.getFilter() == null ? gpuFilterFactory.getDefaultItem() : collageView.getFilter();
            mFilterSetSelectPosition = collageView.getFilterSetPosition();
        } else {
            currentFilter = photo.getFilter() == null ? gpuFilterFactory.getDefaultItem() : photo.getFilter();
            mFilterSetSelectPosition = photo.getFilterSetPosition();
        }
        filterAdapter.refreshCheckStates();
    }

    public void showSeekBarLayout(boolean isShow) {
        // Even when asked to show, the bar stays hidden while the default item is current, because
        // it has no strength to tune.
        if (isShow && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.VISIBLE);
            seekBarFilter.setProgress(currentFilter.getProgress());
        } else {
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
