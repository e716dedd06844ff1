/*
 * Drives the adjustment panel of the freestyle editor: a horizontal list of adjustment items plus
 * a shared bar with a reset button, a seek bar and a value label. The constructor builds the views
 * and then calls refreshData, which picks the AdjustFilter and item list to edit. Selecting an
 * item loads its value into the seek bar. Dragging writes each new value into the selected item
 * and the label. Only releasing the bar or pressing reset hands the filter to FreeStyleView.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.PhotoEditState;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

public class FreestyleAdjustMenu extends BasePage implements SeekBarChangeListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private List<Filter> items;
    private AdjustFilter adjustFilter;

    private LinearLayout adjustContainer;
    private TextView valueText;
    private FilterSeekBar filterSeekBar;
    private RecyclerView recyclerView;

    private AdjustAdapter adapter;

    /**
     * Position of the item the seek bar edits. It starts at 0 and is kept across refreshData
     * calls, which read items at this index without a bounds check, so every list assigned to
     * items must be longer than it.
     */
    private int selectedIndex;

    public FreestyleAdjustMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        setupViews();
        refreshData();
    }

    private void setupViews() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.freestyle_adjust_menu, null);
        // The adjust bar is looked up in the activity's layout, not in mContentView, so it must
        // already exist there when this page is built. Its children are used by position: 0 reset,
        // 1 seek bar, 2 value label.
        adjustContainer = (LinearLayout) mActivity.findViewById(AppResources.IdRes.adjust_bar_layout);
        View reset = adjustContainer.getChildAt(0);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset moves the bar to FilterParams.getProgress for the selected item and pushes
                // the filter to the view at once, since no drag end follows a click.
                Filter item = items.get(selectedIndex);
                filterSeekBar.setProgress(FilterParams.getProgress(item));
                freeStyleView.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) adjustContainer.getChildAt(2);
        filterSeekBar = (FilterSeekBar) adjustContainer.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);
        recyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.adjust_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new AdjustAdapter(mActivity, new AdjustAdapter.AdjustListener() {
            @Override
            public int getSelectedPosition() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, Filter item) {
                // Neutral items get a double-origin bar. Hue and colour-temperature items also get
                // a gradient track and type 1, while every other item returns early with type 0
                // and no gradient set.
                selectedIndex = position;
                int value = FilterParams.getValue(item);
                boolean isDoubleOri = FilterParams.isNeutral(item);
                filterSeekBar.setDoubleOri(isDoubleOri);
                filterSeekBar.setProgress(value);

                if (item instanceof HueAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                } else if (item instanceof ColorTempAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                } else {
                    filterSeekBar.setType(0);
                    return;
                }
                filterSeekBar.setType(1);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setAdjustVisible(boolean visible) {
        adjustContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each tick only updates the model item, its list row and the label. The filter reaches
        // the view in onStopTrackingTouch, so the photo is updated once per drag.
        synchronized (this) {
            Filter item = items.get(selectedIndex);
            FilterParams.setValue(item, progress);
            adapter.notifyItemChanged(selectedIndex);

            boolean isDoubleOri = FilterParams.isNeutral(item);
            valueText.setText(FilterParams.formatValue(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        freeStyleView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        // Without a current photo the view's own adjust filter is edited; with one, the photo's
        // selected filter is used and must be an AdjustFilter or the cast throws. When neither
        // exists, default items from EditorConfigs are wrapped in a new AdjustFilter, which the
        // view only receives on the next drag end or reset.
        PhotoEditState photoItem = freeStyleView.getCurrentPhoto();
        if (photoItem == null) {
            if (freeStyleView.getAdjustFilter() != null) {
                adjustFilter = freeStyleView.getAdjustFilter();
                this.items = this.adjustFilter.getItems();
            } else {
                items = EditorConfigs.createEditItems(mActivity);
                adjustFilter = new AdjustFilter(items);
            }
        } else {
            if (photoItem.getSelectedFilter() != null) {
                this.adjustFilter = (AdjustFilter) photoItem.getSelectedFilter();
                this.items = this.adjustFilter.getItems();
            } else {
                items = EditorConfigs.createEditItems(mActivity);
                adjustFilter = new AdjustFilter(items);
            }
        }
        // Bar and label are synced to the item at the kept selectedIndex, so switching photos
        // shows the new photo's value for the same adjustment.
        adapter.setItems(items);
        Filter item = items.get(selectedIndex);
        int value = FilterParams.getValue(item);
        boolean isDoubleOri = FilterParams.isNeutral(item);
        valueText.setText(FilterParams.formatValue(value, isDoubleOri));
        filterSeekBar.setDoubleOri(isDoubleOri);
        filterSeekBar.setProgress(value);
    }
}
