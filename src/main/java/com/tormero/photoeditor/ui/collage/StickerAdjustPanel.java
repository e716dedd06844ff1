/*
 * Lets the user tune a list of adjustment filters for the currently selected bitmap sticker.
 * refreshData loads that sticker's existing adjustment set, or a fresh default set, into the list.
 * A seek bar edits the value of the selected filter while it is dragged. The whole set is applied
 * to the sticker only when the drag ends or the reset control is tapped.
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

/**
 * This class handles the UI and logic for the sticker adjustment panel.
 * It manages the horizontal list of adjust filters and the seekbar for adjusting filter intensity.
 */
public class StickerAdjustPanel extends BasePage implements SeekBarChangeListener {

    private FilterSeekBar seekBar;
    private RecyclerView recyclerView;
    private TextView valueText;
    private CollageActivity activity;
    private AdjustAdapter adapter;
    private StickerView stickerView;
    private LinearLayout layout;
    /**
     * Kept across refreshData calls, so every sticker's filter list must have more entries than
     * this index.
     */
    private int selectedIndex = 0;
    /**
     * The filter set that is applied to the sticker as a whole.
     */
    private AdjustFilter adjustFilter;
    /**
     * Assigned only in refreshData, so refreshData must run before the seek bar or the list is
     * used.
     */
    private List<Filter> filters;

    /**
     * Constructor for the StickerAdjustPanel.
     *
     * @param context The context of the CollageActivity.
     * @param stickerView The StickerView to which the filters will be applied.
     */
    public StickerAdjustPanel(CollageActivity context, StickerView stickerView) {
        super(context);
        this.activity = context;
        this.stickerView = stickerView;
        initViews();
    }

    /**
     * Initializes the UI components of the panel, including the RecyclerView and SeekBar.
     */
    private void initViews() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.adjust_panel, null);

        // Found in the activity's layout rather than this page's content. Child 0 is the reset
        // control, child 1 the seek bar and child 2 the value text.
        layout = (LinearLayout) activity.findViewById(AppResources.IdRes.adjust_seek_layout);
        layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset moves the seek bar to the filter's default progress and then re-applies
                // the whole set to the current sticker.
                Filter currentFilter = filters.get(selectedIndex);
                int defProgress = FilterParams.getProgress(currentFilter);
                seekBar.setProgress(defProgress);
                stickerView.setAdjustFilter(activity, stickerView.getCurrentBitmapSticker(), adjustFilter);
            }
        });
        valueText = (TextView) layout.getChildAt(2);
        seekBar = (FilterSeekBar) layout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);
        recyclerView = mContentView.findViewById(AppResources.IdRes.adjust_recycler);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AdjustAdapter(activity, new AdjustAdapter.AdjustListener() {
            @Override
            public int getSelectedPosition() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, Filter filter) {
                selectedIndex = position;

                int value = FilterParams.getValue(filter);
                // A neutral filter gets a seek bar with a centred origin, so values can go either
                // side of it.
                boolean isDouble = FilterParams.isNeutral(filter);
                seekBar.setDoubleOri(isDouble);
                seekBar.setProgress(value);

                // Hue and color temperature items use a gradient track (type 1). Every other item
                // uses the plain type 0.
                if (filter instanceof HueAdjustItem) {
                    seekBar.setGradientColor(seekBar.getHueColors());
                    seekBar.setType(1);
                } else if (filter instanceof ColorTempAdjustItem) {
                    seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                    seekBar.setType(1);
                } else {
                    seekBar.setType(0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows or hides the seekbar panel.
     * @param show True to show the panel, false to hide it.
     */
    public void setPanelVisible(boolean show) {
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Holds this panel's lock while it writes the filter value and updates the row and the
        // text.
        synchronized (this) {
            Filter filter = filters.get(selectedIndex);
            FilterParams.setValue(filter, progress);

            // Update the list item to reflect changes
            adapter.notifyItemChanged(selectedIndex);

            boolean isDouble = FilterParams.isNeutral(filter);
            // The label is formatted with the same neutral flag that decides the seek bar's
            // origin.
            valueText.setText(FilterParams.formatValue(progress, isDouble));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dragging only changes the values. The set is applied to the sticker once, when the touch
        // ends.
        stickerView.setAdjustFilter(activity, stickerView.getCurrentBitmapSticker(), adjustFilter);
    }

    /**
     * Refreshes the selected adjust filter and seekbar value based on the current selection in the StickerView.
     */
    @Override
    public void refreshData() {
        DoodleSticker sticker = stickerView.getCurrentBitmapSticker();
        // A sticker with no tertiary item gets new default filters, wrapped in a new AdjustFilter.
        // A sticker that has one reuses its set and that set's filter list.
        if (sticker.getTertiaryItem() == null) {
            filters = EditorConfigs.createEditItems(activity);
            // The cast requires createEditItems to return an ArrayList.
            adjustFilter = new AdjustFilter((ArrayList<Filter>) filters);
        } else {
            adjustFilter = (AdjustFilter) sticker.getTertiaryItem();
            filters = adjustFilter.getFilters();
        }

        // The seek bar is then synced to the filter at the kept selectedIndex.
        adapter.setItems(filters);

        // Reflect the state of the selected filter
        Filter filter = filters.get(selectedIndex);
        int value = FilterParams.getValue(filter);
        boolean isDouble = FilterParams.isNeutral(filter);
        seekBar.setDoubleOri(isDouble);
        seekBar.setProgress(value);
    }
}
