/*
 * Lets the user pick a filter by first choosing a filter group, then a filter from that group's
 * list. Picking a filter applies it at full strength through the shared configure object and
 * re-renders. The seek bar, which lives in the activity's layout, changes the strength but commits
 * only when the drag ends. The "none" button resets to the default filter. refreshData reloads the
 * applied filter and group from the configure object so the page matches state changed elsewhere.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class MultiFitFilterPager extends BasePage implements View.OnClickListener {

	private TextView tvProgress;
	private LinearLayout layoutSeekBar;
	private FilterSeekBar seekBarFilter;
	private EffectListFactory gpuFilterFactory;
	private RecyclerView mFilterSetRecyclerView;
	private RecyclerView mFilterRecyclerView;
	private FilterAdapter filterAdapter;
	private FilterSetAdapter mFilterSetAdapter;
	private Filter currentFilter;
	private MultiFitActivity activity;
	/**
	 * Group whose filters are currently listed; this can differ from the group of the applied
	 * filter.
	 */
	private int mFilterSetOpenedPosition;
	/**
	 * Group of the filter actually applied, or -1 when no filter is applied; it is stored with the
	 * filter in the configure object.
	 */
	private int mFilterSetSelectPosition;
	private MultiFitConfigure multiFitConfigure;

	public MultiFitFilterPager(MultiFitActivity activity, MultiFitConfigure multiFitConfigure) {
		super(activity);
		this.activity = activity;
		this.multiFitConfigure = multiFitConfigure;
		gpuFilterFactory = new EffectListFactory(activity);
		// initView must run first because refreshData uses filterAdapter, which initView creates.
		initView();
		refreshData();
	}

	private void initView() {
		mContentView = mActivity.getLayoutInflater().inflate(LayoutRes.layout_multi_fit_filter_pager, null);
		mContentView.findViewById(IdRes.btn_filter_none).setOnClickListener(this);

		// The seek bar layout belongs to the activity, not to this page
		layoutSeekBar = mActivity.findViewById(IdRes.layout_filter_seek_bar);
		// Relies on the child order of the activity's seek bar layout: the seek bar is child 0 and
		// the label is child 1.
		tvProgress = (TextView) layoutSeekBar.getChildAt(1);
		seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
		seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the label and the filter object change. The bitmap is not
				// re-rendered on every step.
				tvProgress.setText(String.valueOf(progress));
				currentFilter.setProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The drag has ended, so the adjusted filter is committed and the image is
				// rendered once.
				multiFitConfigure.setFilter(currentFilter, mFilterSetSelectPosition);
				activity.refreshBitmap();
			}
		});

		mFilterSetRecyclerView = mContentView.findViewById(IdRes.recycler_view_filter_set);
		int spaceHorizontal, spaceVertical;
		spaceHorizontal = spaceVertical = DensityUtils.dp2px(mActivity, 8.0f);
		SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, true, false, spaceHorizontal, spaceVertical);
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
				// Group positions are zero-based but types start at 1, so position 0 lists type 1.
				// The list scrolls back to its start.
				filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
				mFilterRecyclerView.scrollToPosition(0);
			}
		});
		mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

		mFilterRecyclerView = mContentView.findViewById(IdRes.recycler_view_filter);
		int spaceItem = DensityUtils.dp2px(mActivity, 2.0f);
		mFilterRecyclerView.addItemDecoration(new SpaceItemDecoration(spaceItem, true, false, spaceItem, spaceItem));
		mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
		filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
			@Override
			public void onSelectedFilterClicked() {
				showSeekBarLayout(true);
			}

			@Override
			public void onFilterSelected(Filter filterList) {
				// The applied group changes only when a filter is actually picked. Opening another
				// group without picking leaves the applied group alone.
				mFilterSetSelectPosition = mFilterSetOpenedPosition;
				currentFilter = filterList;
				// A newly picked filter always starts at strength 100, whatever strength it had
				// before.
				currentFilter.setProgress(100);
				showSeekBarLayout(true);
				multiFitConfigure.setFilter(currentFilter, mFilterSetSelectPosition);
				activity.refreshBitmap();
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
		filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
	}

	@Override
	public void onClick(View v) {
		// Only the "none" button registers this listener; it clears the filter and marks the group
		// as -1.
		showSeekBarLayout(false);
		mFilterSetSelectPosition = -1;
		currentFilter = gpuFilterFactory.getDefaultItem();
		// Called after currentFilter changes so the filter list's checked state can update.
		filterAdapter.refreshCheckStates();
		multiFitConfigure.setFilter(currentFilter, mFilterSetSelectPosition);
		activity.refreshBitmap();
	}

	@Override
	public void refreshData() {
		// With no stored filter, the default item stands in as "no filter", which keeps
		// currentFilter non-null for showSeekBarLayout.
		currentFilter = multiFitConfigure.getFilter() == null ?
				gpuFilterFactory.getDefaultItem() : multiFitConfigure.getFilter();
		mFilterSetSelectPosition = multiFitConfigure.getFilterSetPosition();

		filterAdapter.refreshCheckStates();
	}

	public void showSeekBarLayout(boolean show) {
		// The default filter has no strength to adjust, so the seek bar stays hidden even when
		// show is true.
		if (show && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
			layoutSeekBar.setVisibility(View.VISIBLE);
			seekBarFilter.setProgress(currentFilter.getProgress());
		} else {
			// INVISIBLE rather than GONE, so the layout keeps its space and the views around it do
			// not shift.
			layoutSeekBar.setVisibility(View.INVISIBLE);
		}
	}
}
