/*
 * Builds a two-level filter picker: one horizontal list of filter groups and a second list showing
 * the filters of the group now opened. mFilterSetOpenedPosition tracks the group being browsed,
 * and mFilterSetSelectPosition tracks the group of the filter actually applied, or -1 for none.
 * Choosing a filter sets its strength to 100, shows the strength panel and applies it to the first
 * sticker together with that group index. The shared seek bar changes strength while dragging and
 * reapplies the filter on release. refreshData restores the current filter and group from the
 * sticker.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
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

public class FilterPager extends BasePage implements View.OnClickListener {
    private final PhotoEditorActivity mActivity;
    /**
     * Group being browsed; it can differ from mFilterSetSelectPosition when the user opens another
     * group without picking a filter in it.
     */
    private int mFilterSetOpenedPosition;
    private int mFilterSetSelectPosition;
    private FilterSetAdapter mFilterSetAdapter;
    private FilterAdapter filterAdapter;
    private RecyclerView mFilterRecyclerView;
    private RecyclerView mFilterSetRecyclerView;
    private View rootView;
    private LinearLayout layoutSeekBar;
    private EffectListFactory gpuFilterFactory;
    private FilterSeekBar seekBarFilter;
    private TextView tvProgress;
    private Filter currentFilter;
    private StickerView stickerView;

    public FilterPager(PhotoEditorActivity activity, View root, StickerView sticker) {
        super(activity);
        this.mActivity = activity;
        this.rootView = root;
        this.stickerView = sticker;
        gpuFilterFactory = new EffectListFactory(activity);
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.pager_filter, null);

        mContentView.findViewById(R.id.bt_filter_none).setOnClickListener(this);

        layoutSeekBar = rootView.findViewById(R.id.layout_seek_bar);
        // Here child 0 of the panel must be the FilterSeekBar and child 1 the TextView, the
        // reverse of the adjust panel's order.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarFilter = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarFilter.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProgress.setText(String.valueOf(progress));
                // Strength changes live on the filter object but reaches the sticker only in
                // onStopTrackingTouch.
                currentFilter.setStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.setFilter(mActivity, (DoodleSticker) stickerView.getStickers().get(0), currentFilter, mFilterSetSelectPosition);
            }
        });


        mFilterSetRecyclerView = (RecyclerView) mContentView.findViewById(R.id.filter_set_list);
        int set_padding = DensityUtils.dp2px(mActivity, 8f);
        SpaceItemDecoration filterSetDecoration = new SpaceItemDecoration(0, true, false, set_padding, set_padding);
        mFilterSetRecyclerView.addItemDecoration(filterSetDecoration);
        mFilterSetRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mFilterSetAdapter = new FilterSetAdapter(mActivity, gpuFilterFactory, new FilterSetAdapter.FilterSetSelector() {
            @Override
            public int getSelectedPosition() {
                return mFilterSetOpenedPosition;
            }

            @Override
            public void setSelectedPosition(int position) {
                mFilterSetOpenedPosition = position;
                // Group positions map to factory types offset by one: opening position 2 loads
                // getItemsForType(3), and the filter list scrolls back to its start.
                filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
                mFilterRecyclerView.scrollToPosition(0);
            }
        });

        mFilterSetRecyclerView.setAdapter(mFilterSetAdapter);

        mFilterRecyclerView = (RecyclerView) mContentView.findViewById(R.id.filter_list);
        int space = DensityUtils.dp2px(mActivity, 2f);
        mFilterRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter(mActivity, gpuFilterFactory, new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelectedFilterClicked() {
                showSeekBarLayout(true);
            }

            @Override
            public void onFilterSelected(Filter item) {
                // Applying a filter is the only point where the browsed group becomes the selected
                // group.
                mFilterSetSelectPosition = mFilterSetOpenedPosition;
                currentFilter = item;
                // Each newly picked filter starts at full strength 100, discarding any strength it
                // held before.
                currentFilter.setStrength(100);
                showSeekBarLayout(true);
                stickerView.setFilter(mActivity, (DoodleSticker) stickerView.getStickers().get(0),
                        currentFilter, mFilterSetSelectPosition);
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
        // Fills the filter list for the initial group; mFilterSetOpenedPosition is still 0 here,
        // so type 1 is loaded.
        filterAdapter.setFilters(gpuFilterFactory.getItemsForType(mFilterSetOpenedPosition + 1));
    }

    @Override
    public void onClick(View view) {
        showSeekBarLayout(false);
        // -1 marks that no group holds the applied filter; the sticker receives this value along
        // with the default item.
        mFilterSetSelectPosition = -1;
        currentFilter = gpuFilterFactory.getDefaultItem();
        filterAdapter.refreshCheckStates();
        stickerView.setFilter(mActivity, (DoodleSticker) stickerView.getStickers().get(0), currentFilter, mFilterSetSelectPosition);
    }

    @Override
    public void refreshData() {
        DoodleSticker doodleSticker = (DoodleSticker) stickerView.getStickers().get(0);
        // Only the selected group is restored from the sticker; the browsed group and the loaded
        // filter list stay as they were.
        currentFilter = doodleSticker.getPrimaryItem() == null ? gpuFilterFactory.getDefaultItem() : doodleSticker.getPrimaryItem();
        mFilterSetSelectPosition = doodleSticker.getItemType();
        filterAdapter.refreshCheckStates();
    }

    public void showSeekBarLayout(boolean show) {
        // The panel becomes INVISIBLE rather than GONE, so it keeps its space; it also stays
        // hidden when the default item is current, as checked through equals.
        if (!show || currentFilter.equals(gpuFilterFactory.getDefaultItem())) {
            layoutSeekBar.setVisibility(View.INVISIBLE);
            return;
        }
        layoutSeekBar.setVisibility(View.VISIBLE);
        seekBarFilter.setProgress(currentFilter.getStrength());
    }
}
