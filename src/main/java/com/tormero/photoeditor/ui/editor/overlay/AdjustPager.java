/*
 * Presents a horizontal list of adjustment filters and drives a seek bar panel taken from the
 * editor's root view rather than this page's own layout. Picking an item stores its index in
 * selectedPosition, loads that filter's value into the seek bar and picks a plain or gradient bar
 * style. Dragging writes each progress value back into the selected filter, and releasing applies
 * the whole AdjustFilter set to the first sticker. refreshData either reuses the set kept on that
 * sticker or builds a new one, and it needs initView to have run first because it uses the
 * adapter, label and seek bar.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

public class AdjustPager extends BasePage implements SeekBarChangeListener {
    private PhotoEditorActivity activity;
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;
    private View rootView;
    private List<Filter> adjustFilters;
    private LinearLayout layoutSeekBar;
    private int selectedPosition;
    private FilterSeekBar seekBarAdjust;
    private TextView tvProgress;
    private StickerView stickerView;
    private AdjustFilter filterSet;

    /**
     * Order matters: initView creates the adapter and finds the seek bar and label, which
     * refreshData then fills, so swapping these calls would fail on null fields.
     */
    public AdjustPager(PhotoEditorActivity ac, View rt, StickerView sv) {
        super(ac);
        this.activity = ac;
        this.rootView = rt;
        this.stickerView = sv;
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(R.layout.pager_adjust, null);
        layoutSeekBar = rootView.findViewById(R.id.layout_seek_bar_adjust);
        // The panel's children are used by index: child 0 takes clicks, child 1 must be a
        // FilterSeekBar and child 2 a TextView, or the casts below throw.
        layoutSeekBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the bar to FilterParams.getProgress of the selected filter, which can
                // differ from the getValue reading used elsewhere, then reapplies the whole set to
                // the sticker.
                Filter filter = adjustFilters.get(selectedPosition);
                int value = FilterParams.getProgress(filter);
                seekBarAdjust.setProgress(value);
                stickerView.setAdjustFilter(activity, (DoodleSticker) stickerView.getStickers().get(0), filterSet);
            }
        });
        tvProgress = (TextView) layoutSeekBar.getChildAt(2);
        seekBarAdjust = (FilterSeekBar) layoutSeekBar.getChildAt(1);
        seekBarAdjust.setOnSeekBarChangeListener(this);

        recyclerView = (RecyclerView) mContentView.findViewById(R.id.recycler_view_adjust);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        adapter = new AdjustAdapter(activity, new AdjustAdapter.AdjustListener() {
            @Override
            public int getSelectedPosition() {
                return selectedPosition;
            }

            @Override
            public void onItemSelected(int position, Filter item) {
                selectedPosition = position;
                int progress = FilterParams.getValue(item);
                boolean doubleOri = FilterParams.isNeutral(item);
                // The neutral flag is set before the progress so the bar places the value against
                // the right origin.
                seekBarAdjust.setDoubleOri(doubleOri);
                seekBarAdjust.setProgress(progress);
                if (item instanceof HueAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getHueColors());
                } else if (item instanceof ColorTempAdjustItem) {
                    seekBarAdjust.setGradientColor(seekBarAdjust.getColorTemperatureColors());
                } else {
                    seekBarAdjust.setType(0);
                    return;
                }
                seekBarAdjust.setType(1);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setPanelVisible(boolean visible) {
        layoutSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each change writes straight into the shared filter object, so the set held by filterSet
        // already carries the new value when onStopTrackingTouch applies it.
        synchronized (this) {
            Filter item = adjustFilters.get(selectedPosition);
            FilterParams.setValue(item, progress);
            adapter.notifyItemChanged(selectedPosition);
            boolean doubleOri = FilterParams.isNeutral(item);
            tvProgress.setText(FilterParams.formatValue(progress, doubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The filter set is applied to the sticker only when the drag ends, not on every progress
        // step.
        stickerView.setAdjustFilter(activity, (DoodleSticker) stickerView.getStickers().get(0), filterSet);
    }

    @Override
    public void refreshData() {
        // Assumes the first sticker is a DoodleSticker; any other type makes this cast throw.
        DoodleSticker doodleSticker = (DoodleSticker) stickerView.getStickers().get(0);

        // With no saved set, a fresh list is built from EditorConfigs.createEditItems.
        // Otherwise the sticker's own AdjustFilter is reused, so edits change that
        // same set.
        if (doodleSticker.getTertiaryItem() == null) {
            ArrayList<Filter> items = EditorConfigs.createEditItems(activity);
            adjustFilters = items;
            filterSet = new AdjustFilter(items);
        } else {
            filterSet = (AdjustFilter) doodleSticker.getTertiaryItem();
            adjustFilters = filterSet.getFilters();
        }
        adapter.setItems(adjustFilters);

        // selectedPosition is not reset here, so it must still be a valid index into the newly
        // loaded list.
        Filter item = adjustFilters.get(selectedPosition);
        int progress = FilterParams.getValue(item);
        boolean doubleOri = FilterParams.isNeutral(item);
        tvProgress.setText(FilterParams.formatValue(progress, doubleOri));
        seekBarAdjust.setDoubleOri(doubleOri);
        seekBarAdjust.setProgress(progress);
    }
}
