package com.tormero.photoeditor.ui.collage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

import java.util.List;

/**
 * This class handles the UI and logic for the sticker glitch panel.
 * It manages the horizontal list of glitch filters and the seekbar for adjusting filter intensity.
 */
public class StickerGlitchPanel extends BasePage {

    private List<Filter> filters;
    private Filter selectedFilter;
    private RecyclerView recyclerView;
    private GlitchAdapter glitchAdapter;
    private FilterSeekBar filterSeekBar;
    private LinearLayout layout;
    private TextView valueText;
    private StickerView stickerView;
    private CollageActivity activity;

    /**
     * Constructor for the StickerGlitchPanel.
     *
     * @param context The context of the CollageActivity.
     * @param stickerView The StickerView to which the filters will be applied.
     */
    public StickerGlitchPanel(CollageActivity context, StickerView stickerView) {
        super(context);
        this.activity = context;
        this.stickerView = stickerView;
        this.filters = EditorConfigs.createFilterItems(context);
        // Entry 0, the no-effect item, is selected by default so the adapter and listeners have a
        // selection before refreshData runs.
        this.selectedFilter = filters.get(0);

        initViews();
    }

    /**
     * Initializes the UI components of the panel, including the RecyclerView and SeekBar.
     */
    private void initViews() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.glitch_panel, null);

        // The seek row lives in the activity's layout. Child 0 must be the FilterSeekBar and child
        // 1 the value TextView.
        layout = (LinearLayout) activity.findViewById(AppResources.IdRes.sticker_glitch_seek_layout);
        valueText = (TextView) layout.getChildAt(1);
        filterSeekBar = (FilterSeekBar) layout.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With the no-effect entry selected, moving the bar changes nothing and the label
                // is left as it was.
                if (selectedFilter instanceof ShaderEffect) {
                    ((ShaderEffect) selectedFilter).applyIntensity(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging only changes the intensity on the filter object. The sticker is redrawn
                // once, on release.
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), selectedFilter);
            }
        });

        int filterSpace = DensityUtils.toPx(activity, 2.0f);
        recyclerView = mContentView.findViewById(AppResources.IdRes.glitch_recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration(filterSpace, true, false, filterSpace, filterSpace));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        glitchAdapter = new GlitchAdapter(activity, filters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return selectedFilter;
            }

            @Override
            public void setSelectedGlitch(int position, Filter filter) {
                selectedFilter = filter;
                // Position 0 is the no-effect entry. Every other entry is cast to ShaderEffect and
                // starts again from its default intensity.
                if (position != 0) {
                    // Set the default intensity for the new filter
                    ((ShaderEffect) selectedFilter).applyIntensity(((ShaderEffect) selectedFilter).getDefaultIntensity());
                    // Update the SeekBar to reflect the new default value
                    filterSeekBar.setProgress(((ShaderEffect) selectedFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((ShaderEffect) selectedFilter).getDefaultIntensity()));
                }
                // Apply filter to selected sticker
                stickerView.setGlitchFilter(activity, stickerView.getCurrentBitmapSticker(), selectedFilter);
                // Passing true still hides the row for the no-effect entry, because
                // setPanelVisible checks the filter type itself.
                setPanelVisible(true);
            }
        });
        recyclerView.setAdapter(glitchAdapter);
    }

    /**
     * Shows or hides the seekbar panel based on whether a valid glitch filter is selected.
     * @param show True to show the panel, false to hide it.
     */
    public void setPanelVisible(boolean show) {
        // INVISIBLE, not GONE, keeps the row's space so the layout does not shift.
        layout.setVisibility(show && selectedFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes the selected glitch filter and seekbar value based on the current selection in the StickerView.
     */
    @Override
    public void refreshData() {
        DoodleSticker sticker = stickerView.getCurrentBitmapSticker();
        // The sticker's secondary item holds its glitch filter. Null means none, shown as entry 0.
        if (sticker.getSecondaryItem() == null) {
            selectedFilter = filters.get(0);
        } else {
            selectedFilter = sticker.getSecondaryItem();
        }
        // The adapter reads the selection through getSelectedGlitch, so selectedFilter must be
        // assigned first.
        glitchAdapter.refreshChecks();
        // For the no-effect entry the bar and label keep whatever they showed last.
        if (selectedFilter instanceof ShaderEffect) {
            valueText.setText(String.valueOf(((ShaderEffect) selectedFilter).getIntensity()));
            filterSeekBar.setProgress(((ShaderEffect) selectedFilter).getIntensity());
        }
    }
}
