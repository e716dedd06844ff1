/*
 * Shows a filter picker for the collage's currently selected bitmap sticker, with a seek bar to
 * tune the picked filter's intensity. A top list chooses a filter group, and choosing one reloads
 * the bottom list with that group's filters from EffectListFactory. Picking a filter resets it to
 * intensity 100, shows the activity's shared seek bar and applies the filter through
 * stickerView.setFilter. Dragging the bar changes intensity on the filter and applies it again on
 * release. The back button resets the sticker to the factory default filter, and refreshData reads
 * the filter and group back from the current sticker.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.FilterAdapter;
import com.tormero.photoeditor.adapter.FilterSetAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.EffectListFactory;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

public class CollageOverlayFilterPager extends BasePage implements View.OnClickListener {

    private RecyclerView mFilterSetRecyclerView;
    private RecyclerView mFilterRecyclerView;
    private LinearLayout layoutSeekBar;
    private FilterSeekBar seekBarFilter;
    private TextView tvProgress;

    private StickerView stickerView;
    private FilterSetAdapter mFilterSetAdapter;
    private EffectListFactory gpuFilterFactory;
    private FilterAdapter filterAdapter;
    private CollageActivity mActivity;
    /**
     * Null until a filter is picked, back is pressed or refreshData runs; the seek bar listener
     * and showSeekBarLayout dereference it without a null check.
     */
    private Filter currentFilter;

    /**
     * Group index of the filter actually applied, passed to setFilter; set to -1 when reset to the
     * default filter.
     */
    private int mFilterSetSelectPosition;
    /**
     * Group currently opened in the top list, which can differ from the applied group while the
     * user browses other groups.
     */
    private int mFilterSetOpenedPosition = 0;

    public CollageOverlayFilterPager(CollageActivity activity, StickerView stickerView) {
        super(activity);
        mActivity = activity;
        this.stickerView = stickerView;
        gpuFilterFactory = new EffectListFactory(activity);
        initView();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.preview_menu_filter, null);
        mContentView.findViewById(R.id.back).setOnClickListener(this);

        // The seek bar row is looked up in the activity, not in this page's content view. Its
        // child order matters: child 0 must be the FilterSeekBar and child 1 the TextView, or the
        // casts fail.
        layoutSeekBar = (LinearLayout) mActivity.findViewById(R.id.layout_seekbar);
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Only user drags change the intensity, so the programmatic setProgress in
                // showSeekBarLayout updates the label but never modifies the filter.
                if (fromUser) {
                    currentFilter.setIntensity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Intensity changes reach the sticker only once per drag, on release, rather than
                // on every progress step.
                stickerView.setFilter(mActivity, stickerView.getCurrentBitmapSticker(), currentFilter, mFilterSetSelectPosition);
            }
        });

        mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(R.id.filter_set_recycler_view);
        int spacePx = DensityUtils.dipToPx(mActivity, 8);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(0, true, false, spacePx, spacePx);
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
                // The factory's types are one-based, so opened position 0 loads type 1. Scrolling
                // to 0 keeps the new list from opening at the old list's offset.
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
                mFilterRecyclerView.scrollToPosition(0);

            }
        });
        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = (RecyclerView) mContentView.findViewById(R.id.filter_recycler_view);
        spacePx = DensityUtils.dipToPx(mActivity, 2);
        mFilterRecyclerView.addItemDecoration(new SpaceItemDecoration(spacePx, true, false, spacePx, spacePx));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                // Tapping the already selected filter only reopens the seek bar and does not apply
                // the filter again.
                showSeekBarLayout(true);
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // Freezes the opened group as the applied group at selection time, so later
                // browsing other groups does not change what setFilter receives.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
                currentFilter = filter;
                currentFilter.setIntensity(100);
                showSeekBarLayout(true);
                stickerView.setFilter(mActivity, stickerView.getCurrentBitmapSticker(), currentFilter, mFilterSetSelectPosition);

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
        // Initial load of the first group, matching mFilterSetOpenedPosition = 0.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));

    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener. It hides the bar, marks "no group"
        // with -1 and refreshes check states so the list drops its highlight.
        showSeekBarLayout(false);
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();
        stickerView.setFilter(mActivity, stickerView.getCurrentBitmapSticker(), currentFilter, mFilterSetSelectPosition);
    }

    @Override
    public void refreshData() {
        DoodleSticker doodleSticker = stickerView.getCurrentBitmapSticker();
        // A sticker without a filter maps to the default item, which keeps currentFilter non-null
        // for the equals check in showSeekBarLayout.
        currentFilter = doodleSticker.getPrimaryItem() == null ? gpuFilterFactory.getDefaultItem() : doodleSticker.getPrimaryItem();
        // Only the applied group is restored; the opened group in the top list stays where it was.
        mFilterSetSelectPosition = doodleSticker.getItemType();
        filterAdapter.refreshCheckStates();
    }


    public void showSeekBarLayout(boolean show) {
        // The default filter never shows the bar. INVISIBLE rather than GONE keeps the row's space
        // reserved in the layout.
        if (show && !currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.VISIBLE);
            seekBarFilter.setProgress(currentFilter.getIntensity());
        } else {
            layoutSeekBar.setVisibility(View.INVISIBLE);
        }
    }
}
