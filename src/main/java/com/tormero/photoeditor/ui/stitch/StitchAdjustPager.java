/*
 * Lets the user tune a list of adjustment items for the stitched image. Selecting an item in the
 * horizontal list loads its value into a shared seek bar, dragging the bar writes values back into
 * that item, and releasing the bar sends the whole AdjustFilter to the StitchView. refreshData
 * supplies the item list and its AdjustFilter, so the constructor must run initView first:
 * refreshData uses the adapter, label and seek bar that initView creates. selectedPosition indexes
 * filters in the click, progress and refresh handlers, so it has to stay within the current list.
 */
package com.tormero.photoeditor.ui.stitch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.stitch.StitchView;

import java.util.ArrayList;
import java.util.List;

public class StitchAdjustPager extends BasePage implements SeekBarChangeListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private RecyclerView mAdjustRecyclerView;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;

    private List<Filter> filters;
    private AdjustAdapter adjustAdapter;
    private FilterSeekBar seekBarAdjust;

    /**
     * Always comes from the same source as filters in refreshData: either filters is
     * adjustFilter.getItems(), or adjustFilter is built from filters.
     */
    private AdjustFilter adjustFilter;
    /**
     * Index into filters of the item the seek bar edits. It starts at 0 and is not reset by
     * refreshData, which therefore relies on it still being in range for the new list.
     */
    private int selectedPosition;

    public StitchAdjustPager(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;

        initView();
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.stitch_adjust_pager, null);

        // The seek bar layout is looked up in the activity's view rather than in mContentView, and
        // its children are used by position: 0 is the clickable child, 1 the seek bar and 2 the
        // progress label.
        layoutSeekBar = activity.findViewById(AppResources.IdRes.adjust_seek_bar_layout);
        layoutSeekBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the bar to FilterParams.getProgress of the selected item, which is a
                // different call from the getValue used elsewhere, then reapplies the whole filter
                // to the view.
                Filter f = filters.get(selectedPosition);
                seekBarAdjust.setProgress(FilterParams.getProgress(f));
                stitchView.setAdjustFilter(adjustFilter);
            }
        });
        tvProgress = (TextView) layoutSeekBar.getChildAt(2);
        seekBarAdjust = (FilterSeekBar) layoutSeekBar.getChildAt(1);
        seekBarAdjust.setOnSeekBarChangeListener(this);

        mAdjustRecyclerView = mContentView.findViewById(AppResources.IdRes.adjust_recycler_view);
        mAdjustRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mAdjustLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mAdjustRecyclerView.setLayoutManager(mAdjustLayoutManager);
        adjustAdapter = new AdjustAdapter(activity, new AdjustAdapter.AdjustListener() {
            @Override
            public int getSelectedPosition() {
                return selectedPosition;
            }

            @Override
            public void onItemSelected(int position, Filter filter) {
                selectedPosition = position;
                // setDoubleOri runs before setProgress, so the progress is placed using the mode
                // that matches the new item.
                int progress = FilterParams.getValue(filter);
                boolean isDoubleOri = FilterParams.isNeutral(filter);
                seekBarAdjust.setDoubleOri(isDoubleOri);
                seekBarAdjust.setProgress(progress);
                // Hue and color-temperature items get a gradient track and type 1. Every other
                // item gets type 0, and the gradient colors are left as they were last set.
                if (filter instanceof HueAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getHueColors());
                    seekBarAdjust.setType(1);
                } else if (filter instanceof ColorTempAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getColorTemperatureColors());
                    seekBarAdjust.setType(1);
                } else {
                    seekBarAdjust.setType(0);
                }
            }
        });
        mAdjustRecyclerView.setAdapter(adjustAdapter);
    }

    public void showSeekBarLayout(boolean isShow) {
        layoutSeekBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The item value and its list cell change on every move, but the view receives the filter
        // only in onStopTrackingTouch.
        synchronized (this) {
            Filter filter = filters.get(selectedPosition);
            FilterParams.setValue(filter, progress);
            adjustAdapter.notifyItemChanged(selectedPosition);

            boolean isDoubleOri = FilterParams.isNeutral(filter);
            tvProgress.setText(FilterParams.formatValue(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The view is updated once per drag, when the touch ends, and it receives the whole
        // AdjustFilter rather than the single item.
        stitchView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        // Sources in priority order: the selected photo's own AdjustFilter, or the view's shared
        // one when no photo is selected, and otherwise fresh items from EditorConfigs wrapped in a
        // new AdjustFilter.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            if (stitchView.getAdjustFilter() != null) {
                adjustFilter = stitchView.getAdjustFilter();
                filters = adjustFilter.getItems();
            } else {
                filters = EditorConfigs.createEditItems(activity);
                adjustFilter = new AdjustFilter((ArrayList) filters);
            }
        } else if (photo.getAdjustFilter() != null) {
            adjustFilter = (AdjustFilter) photo.getAdjustFilter();
            filters = adjustFilter.getItems();
        } else {
            filters = EditorConfigs.createEditItems(activity);
            adjustFilter = new AdjustFilter((ArrayList) filters);
        }

        adjustAdapter.setItems(filters);

        // Syncs the label and the bar to the item at the kept selectedPosition, so the bar always
        // matches the newly loaded list.
        Filter filter = filters.get(selectedPosition);
        int progress = FilterParams.getValue(filter);
        boolean isDoubleOri = FilterParams.isNeutral(filter);
        tvProgress.setText(FilterParams.formatValue(progress, isDoubleOri));

        seekBarAdjust.setDoubleOri(isDoubleOri);
        seekBarAdjust.setProgress(progress);
    }
}
