/*
 * Drives the filter tab. A horizontal list of filter sets chooses which group of preset filters
 * appears in a second horizontal list. Choosing a preset hands it to the fragment through
 * replaceSortFilter and shows a strength seek bar that lives in the fragment's root view.
 * currentFilter is shared by both adapters' callbacks, the seek bar listener and the none button,
 * and the factory's default item stands for "no filter" and hides the bar. Group positions are
 * zero-based while factory types are one-based, so every lookup adds one.
 */
package com.tormero.photoeditor.ui.filter.pager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.fragment.GpuFilterFragment;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class FilterPagerItem extends BasePage implements View.OnClickListener {
    
    private RecyclerView mFilterSetRecyclerView;
    private FilterSetAdapter mFilterSetAdapter;
    // 展开列表的索引
    private int mFilterSetOpenedPosition;
    // 展开列表对应的选中项的索引
    private int mFilterSetSelectPosition;
    
    private RecyclerView mFilterRecyclerView;
    private FilterAdapter filterAdapter;
    
    private Filter currentFilter;
    private GpuFilterFragment gpuFilterFragment;
    private EffectListFactory gpuFilterFactory;
    
    private LinearLayout layoutSeekBar;
    private FilterSeekBar seekBarFilter;
    private TextView tvProgress;
    
    public FilterPagerItem(AppCompatActivity activity, GpuFilterFragment gpuFilterFragment) {
        super(activity);
        this.gpuFilterFragment = gpuFilterFragment;
        gpuFilterFactory = new EffectListFactory(activity);
        // Starts at the factory's default item, so the seek bar stays hidden until a preset is
        // chosen.
        currentFilter = gpuFilterFactory.getDefaultItem();
    
        initView();
    }
    
    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.layout_tab_filter, null);
        mContentView.findViewById(R.id.btn_filter_none).setOnClickListener(this);
    
        mFilterSetRecyclerView = mContentView.findViewById(R.id.rv_filter_set);
        int margin = DensityUtils.dpToPx(mActivity, 8f);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, true, false, margin, margin);
        mFilterSetRecyclerView.addItemDecoration(spaceItemDecoration);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mFilterSetRecyclerView.setLayoutManager(llm);
        // The set adapter reads and writes mFilterSetOpenedPosition through this selector; opening
        // a set reloads the preset list for type position+1 and scrolls it back to the start.
        mFilterSetAdapter = new FilterSetAdapter(mActivity, gpuFilterFactory, new FilterSetAdapter.FilterSetSelector() {
            @Override
            public int getSelectedPosition() {
                return mFilterSetOpenedPosition;
            }
            
            @Override
            public void setSelectedPosition(int position) {
                mFilterSetOpenedPosition = position;
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition+1));
                mFilterRecyclerView.scrollToPosition(0);
            }
        });
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);
    
        mFilterRecyclerView = mContentView.findViewById(R.id.rv_filter);
        margin = DensityUtils.dpToPx(mActivity, 2f);
        SpaceItemDecoration spaceItemDecoration1 = new SpaceItemDecoration(margin, true, false, margin, margin);
        mFilterRecyclerView.addItemDecoration(spaceItemDecoration1);
        LinearLayoutManager llm1 = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(llm1);
        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                showSeekBarLayout(true);
            }
    
            @Override
            public void onFilterSelected(Filter filter) {
                // The selected group is recorded as the opened group at the moment a preset is
                // picked, so the selection can stay in one group while another is opened later.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
        
                currentFilter = filter;
                // Each newly picked preset starts at strength 100. currentFilter is set before
                // showSeekBarLayout so the bar checks and shows the new filter.
                currentFilter.setProgress(100);
                showSeekBarLayout(true);
                gpuFilterFragment.replaceSortFilter(currentFilter);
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
        // Fills the list with type 1 at start, since mFilterSetOpenedPosition defaults to 0.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition+1));
    
        layoutSeekBar = gpuFilterFragment.getRootView().findViewById(R.id.layout_filter_seek_bar);
        // Child order differs from the adjust tab's bar: here the seek bar is child 0 and the
        // label is child 1.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Progress is written straight to currentFilter, then the fragment re-renders.
                currentFilter.setProgress(progress);
                gpuFilterFragment.refreshFilter();
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        // Only the none button is registered with this listener, so no id check is made. The
        // handler hides the bar, clears the selection marker to -1 and gives the fragment the
        // default filter again.
        showSeekBarLayout(false);
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();
        gpuFilterFragment.replaceSortFilter(currentFilter);
    }
    
    public void showSeekBarLayout(boolean show) {
        // The default item never shows the bar, which relies on equals matching the factory's
        // default item. When the bar is shown, it is synced to the filter's stored progress.
        if (show && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.VISIBLE);
            seekBarFilter.setProgress(currentFilter.getProgress());
        } else {
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
