/*
 * Offers GPU filter presets for the stitched image in two horizontal lists: filter sets, and the
 * filters of the set that is open. Choosing a filter stores it as currentFilter at strength 100,
 * records which set it came from and sends both to the StitchView. The strength bar edits
 * currentFilter and resends it on release. mFilterSetOpenedPosition is the set being browsed,
 * while mFilterSetSelectPosition is the set of the applied filter, or -1 after the none button.
 * refreshData reads both the filter and the set position from the selected photo, or from the view
 * when no photo is selected.
 */
package com.tormero.photoeditor.ui.stitch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.stitch.StitchView;

public class StitchFilterPager extends BasePage implements View.OnClickListener {
    private StitchActivity activity;
    private StitchView stitchView;

    /**
     * Supplies the set list, the items for each set type, and the default item, which is compared
     * with equals to mean no filter.
     */
    private EffectListFactory gpuFilterFactory;

    private FilterSetAdapter mFilterSetAdapter;
    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;

    /**
     * Zero-based index of the browsed set. getItemsForType receives it plus 1, so set 0 loads type
     * 1.
     */
    private int mFilterSetOpenedPosition;

    private Filter currentFilter;

    private FilterSeekBar seekBarFilter;
    private FilterAdapter filterAdapter;
    /**
     * Set index sent to the view along with the filter. It differs from the opened set when the
     * user browses other sets without choosing a filter.
     */
    private int mFilterSetSelectPosition;

    public StitchFilterPager(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        gpuFilterFactory = new EffectListFactory(activity);

        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.stitch_filter_pager, null);

        mContentView.findViewById(AppResources.IdRes.filter_none).setOnClickListener(this);

        // Found in the activity's view, not in mContentView. Child 0 is the seek bar and child 1
        // the label.
        layoutSeekBar = mActivity.findViewById(AppResources.IdRes.filter_seek_bar_layout);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and the filter's strength follow every move. The view is refreshed
                // only when the touch ends.
                tvProgress.setText(String.valueOf(progress));
                currentFilter.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stitchView.setFilter(currentFilter, mFilterSetSelectPosition);
            }
        });

        mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.filter_set_recycler_view);
        // Sets are spaced 8dp apart, converted to pixels; the filter list below uses 2dp.
        int spaceDp = DensityUtils.dp2px(mActivity, 8.0f);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, true, false, spaceDp, spaceDp);
        mFilterSetRecyclerView.addItemDecoration(spaceItemDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mFilterSetAdapter = new FilterSetAdapter(mActivity, gpuFilterFactory, new FilterSetAdapter.FilterSetSelector() {
            @Override
            public int getSelectedPosition() {
                return mFilterSetOpenedPosition;
            }

            @Override
            public void setSelectedPosition(int position) {
                // Opening a set only swaps the listed filters and scrolls to the first one. The
                // applied filter and mFilterSetSelectPosition stay unchanged.
                mFilterSetOpenedPosition = position;
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
                mFilterRecyclerView.scrollToPosition(0);
            }
        });
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = mContentView.findViewById(AppResources.IdRes.filter_recycler_view);
        spaceDp = DensityUtils.dp2px(mActivity, 2.0f);
        spaceItemDecoration = new SpaceItemDecoration(spaceDp, true, false, spaceDp, spaceDp);
        mFilterRecyclerView.addItemDecoration(spaceItemDecoration);
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                // Tapping the filter that is already selected only reopens the strength bar.
                showSeekBarLayout(true);
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // The order matters: strength is set to 100 before showSeekBarLayout, so the bar
                // opens at 100, and the filter is then applied at once with the opened set as its
                // set.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
                currentFilter = filter;
                currentFilter.setProgress(100);
                showSeekBarLayout(true);
                stitchView.setFilter(currentFilter, mFilterSetSelectPosition);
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
        // Initial list is set 0, that is type 1, because mFilterSetOpenedPosition starts at 0.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
    }

    @Override
    public void onClick(View v) {
        // The none button hides the bar, marks no set with -1, switches to the default item,
        // updates the check marks and applies the change.
        showSeekBarLayout(false);
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();

        stitchView.setFilter(currentFilter, mFilterSetSelectPosition);
    }

    @Override
    public void refreshData() {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            // With no photo selected, the view's shared filter and set position are used. The
            // opened set and the bar are left as they are.
            currentFilter = stitchView.getFilter() == null ? gpuFilterFactory.getDefaultItem() : stitchView.getFilter();
            mFilterSetSelectPosition = stitchView.getFilterSetPosition();
        } else {
            currentFilter = photo.getFilter() == null ? gpuFilterFactory.getDefaultItem() : photo.getFilter();
            mFilterSetSelectPosition = photo.getFilterSetPosition();
        }
        filterAdapter.refreshCheckStates();
    }

    public void showSeekBarLayout(boolean isShow) {
        // The bar appears only for a non-default filter and then loads that filter's strength.
        // Otherwise it becomes INVISIBLE, which keeps its space. currentFilter must be non-null
        // here.
        if (isShow && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.VISIBLE);

            seekBarFilter.setProgress(currentFilter.getProgress());
        } else {
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
