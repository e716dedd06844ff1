/*
 * Runs the filter page, where the user picks one preset filter from a set of groups and sets its
 * intensity. The top list picks the group being browsed (mFilterSetOpenedPosition) and the lower
 * list shows that group's filters, loaded through getItemsForType with a one-based group number.
 * Picking a filter records the group it came from in mFilterSetSelectPosition, sets intensity to
 * 100, shows the seek bar and sends filter and group to templateViewGroup. Seek bar moves change
 * the intensity of currentFilter live and resend it when the drag ends. The "none" button applies
 * the factory's default item with group -1, and refreshData reloads filter and group from the
 * current photo or the template.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

/**
 * Filter page of the template editor.
 */
public class TemplateFilterPager extends BasePage implements View.OnClickListener {

  private TemplateActivity activity;
  private TemplateViewGroup templateViewGroup;
  private Filter currentFilter;
  private RecyclerView mFilterRecyclerView;
  private FilterAdapter filterAdapter;
  private EffectListFactory gpuFilterFactory;
  private FilterSetAdapter mFilterSetAdapter;
  private RecyclerView mFilterSetRecyclerView;
  /**
   * Group shown in the filter list; it changes while browsing and does not by itself change the
   * applied filter.
   */
  private int mFilterSetOpenedPosition;
  /**
   * Group the applied filter came from; -1 after the "none" button is pressed.
   */
  private int mFilterSetSelectPosition;

  private LinearLayout layoutSeekBar;
  private FilterSeekBar seekBarFilter;
  private TextView tvProgress;

  public TemplateFilterPager(TemplateActivity activity,
                             TemplateViewGroup templateViewGroup) {
    super(activity);
    this.activity = activity;
    this.templateViewGroup = templateViewGroup;
    gpuFilterFactory = new EffectListFactory(activity);
    initView();
    refreshData();
  }

  private void initView() {
    mContentView = mActivity.getLayoutInflater()
        .inflate(AppResources.LayoutRes.template_filter_pager, null);
    mContentView.findViewById(AppResources.IdRes.filter_none)
        .setOnClickListener(this);

    // The seek bar layout belongs to the activity's layout; child 0 is the seek bar and child 1
    // the progress label, so the layout must keep that order.
    layoutSeekBar = (LinearLayout) mActivity.findViewById(AppResources.IdRes.filter_seek_bar_layout);
    tvProgress = (TextView) layoutSeekBar.getChildAt(1);
    seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
    seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvProgress.setText(String.valueOf(progress));
        // Intensity changes on the live currentFilter object, but the view group only receives it
        // again at drag end.
        currentFilter.setIntensity(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        templateViewGroup.setFilter(currentFilter, mFilterSetSelectPosition);
      }
    });

    mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.filter_set_recycler_view);
    // An 8 dp gap converted to pixels for the current screen density.
    int space = DensityUtils.dp2px(mActivity, 8.0F);
    SpaceItemDecoration setDecoration = new SpaceItemDecoration(0, true, false, space, space);
    mFilterSetRecyclerView.addItemDecoration(setDecoration);
    mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
    mFilterSetAdapter = new FilterSetAdapter(mActivity, this.gpuFilterFactory, new FilterSetAdapter.FilterSetSelector() {
      @Override
      public int getSelectedPosition() {
        return mFilterSetOpenedPosition;
      }

      @Override
      public void setSelectedPosition(int position) {
        // Only the browsed group changes here; the applied filter and mFilterSetSelectPosition
        // stay as they were, and the filter list jumps back to its first item.
        mFilterSetOpenedPosition = position;
        // getItemsForType takes a 1-based group index, so opened position 0 loads group 1.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
        mFilterRecyclerView.scrollToPosition(0);
      }
    });
    mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

    mFilterRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.filter_recycler_view);
    int filterSpace = DensityUtils.dp2px(mActivity, 2.0F);
    mFilterRecyclerView.addItemDecoration(new SpaceItemDecoration(filterSpace, true, false,
        filterSpace, filterSpace));
    mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
    filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
      @Override
      public void onSelectedFilterClicked() {
        // Tapping the already-selected filter just reopens the intensity bar.
        showSeekBarLayout(true);
      }

      @Override
      public void onFilterSelected(Filter filter) {
        // The group being browsed becomes the group of the applied filter, and each new pick
        // starts at full intensity 100, which showSeekBarLayout then loads into the bar.
        mFilterSetSelectPosition = mFilterSetOpenedPosition;
        currentFilter = filter;
        currentFilter.setIntensity(100);

        showSeekBarLayout(true);
        templateViewGroup.setFilter(currentFilter, mFilterSetSelectPosition);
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

    // mFilterSetOpenedPosition starts at 0, so the first load shows group 1.
    filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
  }

  @Override
  public void onClick(View v) {
    showSeekBarLayout(false);
    // -1 marks "no group" for the default filter sent to the view group.
    mFilterSetSelectPosition = -1;
    currentFilter = gpuFilterFactory.getDefaultItem();
    filterAdapter.refreshCheckStates();
    templateViewGroup.setFilter(currentFilter, mFilterSetSelectPosition);
  }


  @Override
  public void refreshData() {
    // Unlike the group list, the browsed group and the filter list are not reloaded here; only the
    // applied filter, its group and the check marks are refreshed.
    int pos;
    TemplatePhoto photo = templateViewGroup.getCurrentPhoto();
    if (photo == null) {
      if (templateViewGroup.getFilter() == null) {
        currentFilter = gpuFilterFactory.getDefaultItem();
      } else {
        currentFilter = templateViewGroup.getFilter();
      }
      pos = templateViewGroup.getFilterSetPosition();
    } else {
      if (photo.getFilter() == null) {
        currentFilter = gpuFilterFactory.getDefaultItem();
      } else {
        currentFilter = photo.getFilter();
      }
      pos = photo.getFilterSetPosition();
    }

    mFilterSetSelectPosition = pos;
    filterAdapter.refreshCheckStates();
  }

  public void showSeekBarLayout(boolean show) {
    // The bar is shown only for a filter that is not the factory's default item; INVISIBLE keeps
    // its space in the layout when hidden.
    if (show && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
      layoutSeekBar.setVisibility(View.VISIBLE);
      seekBarFilter.setProgress(currentFilter.getIntensity());
    } else {
      layoutSeekBar.setVisibility(View.INVISIBLE);
    }
  }
}
