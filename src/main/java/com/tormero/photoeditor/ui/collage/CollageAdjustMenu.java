/*
 * Builds the collage adjustment panel, which pairs a horizontal list of adjustment filters with a
 * seek bar, a reset control and a value label. refreshData takes the filter list from the current
 * photo, or from the collage when no photo is selected, or creates a fresh default list wrapped in
 * a new AdjustFilter. Picking an item reconfigures the seek bar for it. Dragging writes the value
 * into the selected Filter and updates the label, and the collage receives the AdjustFilter only
 * when a drag ends or reset is tapped. initViews must run before refreshData, which uses the
 * adapter, label and seek bar.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.AdjustAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CollageAdjustMenu extends BasePage implements SeekBarChangeListener {
    private CollageActivity activity;
    private CollageView collageView;
    private List<Filter> adjustItems;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    /**
     * Index into adjustItems shared with the adapter; it starts at 0 and is kept across
     * refreshData, so a replacement list shorter than the old selection would make adjustItems.get
     * throw.
     */
    private int selectedIndex;
    /**
     * Holds the same Filter objects as adjustItems (either passed in at construction or read back
     * via getFilters), so values written by onProgressChanged are what the collage gets when this
     * is handed over.
     */
    private AdjustFilter adjustFilter;
    private LinearLayout controlsLayout;
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;

    public CollageAdjustMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        refreshData();
    }

    private void initViews() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_collage_adjust, null);
        // The controls row is looked up in the activity's layout, not in mContentView, so it must
        // already be on screen when this menu is built.
        controlsLayout = (LinearLayout) mActivity.findViewById(AppResources.IdRes.adjust_seek_layout);
        // Child 0 of the controls row acts as reset: the seek bar goes back to the selected item's
        // default value and the filter is pushed to the collage at once, since otherwise the
        // collage is only updated in onStopTrackingTouch.
        controlsLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = adjustItems.get(selectedIndex);
                filterSeekBar.setProgress(FilterParams.getDefaultValue(filter));
                collageView.setAdjustFilter(adjustFilter);
            }
        });

        // Depends on child order in the controls row: 0 reset, 1 seek bar, 2 value label.
        valueText = (TextView) controlsLayout.getChildAt(2);
        filterSeekBar = (FilterSeekBar) controlsLayout.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);

        recyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.adjust_recycler);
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
                selectedIndex = position;
                // The seek bar shows the stored value of the newly picked item, and setDoubleOri
                // gets the same isNeutral flag that formatValue receives elsewhere.
                int progress = FilterParams.getValue(item);
                boolean isDouble = FilterParams.isNeutral(item);
                filterSeekBar.setDoubleOri(isDouble);
                filterSeekBar.setProgress(progress);
                // Hue and colour temperature items get a gradient track and type 1; every other
                // item uses type 0, which keeps whatever gradient was set before.
                if (item instanceof HueAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                    filterSeekBar.setType(1);
                } else if (item instanceof ColorTempAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                    filterSeekBar.setType(1);
                } else {
                    filterSeekBar.setType(0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setControlsVisible(boolean visible) {
        controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locks on the menu so reading the selected index, writing the value and updating the
        // label happen as one step.
        synchronized (this) {
            Filter filter = adjustItems.get(selectedIndex);
            FilterParams.setValue(filter, progress);
            // Redraws only the selected list entry so it reflects the new value.
            adapter.notifyItemChanged(selectedIndex);
            boolean isDouble = FilterParams.isNeutral(filter);
            valueText.setText(FilterParams.formatValue(progress, isDouble));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The collage is re-rendered once per drag, on release, not on every progress tick.
        collageView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        // Source priority: the selected photo's own filter, else the collage-wide filter when no
        // photo is selected, else a new default list; in both fallbacks the new list and its
        // AdjustFilter share the same Filter objects.
        CollagePhoto photo = collageView.getCurrentPhoto();
        if (photo == null) {
            if (collageView.getAdjustFilter() != null) {
                adjustFilter = collageView.getAdjustFilter();
                adjustItems = adjustFilter.getFilters();
            } else {
                adjustItems = EditorConfigs.createEditItems(mActivity);
                // The cast needs createEditItems to return an ArrayList, otherwise it throws
                // ClassCastException.
                adjustFilter = new AdjustFilter((ArrayList<Filter>) adjustItems);
            }
        } else {
            if (photo.getAdjustFilter() != null) {
                // Assumes a photo's filter is always an AdjustFilter; any other type throws
                // ClassCastException here.
                adjustFilter = (AdjustFilter) photo.getAdjustFilter();
                adjustItems = adjustFilter.getFilters();
            } else {
                adjustItems = EditorConfigs.createEditItems(mActivity);
                adjustFilter = new AdjustFilter((ArrayList<Filter>) adjustItems);
            }
        }


        adapter.setItems(adjustItems);

        // Brings label and seek bar in line with the selected item of the list just loaded.
        Filter filter = adjustItems.get(selectedIndex);
        int progress = FilterParams.getValue(filter);
        boolean isDouble = FilterParams.isNeutral(filter);
        valueText.setText(FilterParams.formatValue(progress, isDouble));
        filterSeekBar.setDoubleOri(isDouble);
        filterSeekBar.setProgress(progress);
    }

}
