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
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

/**
 * This class handles the UI and logic for the glitch filter panel in the collage activity.
 * It manages the horizontal list of glitch filters and the seekbar for adjusting filter intensity.
 */
public class GlitchFilterPanel extends BasePage {

    private Filter currentFilter;
    private List<Filter> filters;
    private RecyclerView recyclerView;
    private GlitchAdapter glitchAdapter;
    private FilterSeekBar filterSeekBar;
    private LinearLayout filterLayout;
    private TextView valueText;
    private CollageView collageView;
    private CollageActivity activity;

    /**
     * Constructor for the GlitchFilterPanel.
     *
     * @param context The context of the CollageActivity.
     * @param collageView The CollageView to which the filters will be applied.
     */
    public GlitchFilterPanel(CollageActivity context, CollageView collageView) {
        super(context);
        this.activity = context;
        this.collageView = collageView;
        // Each panel gets its own filter list. Index 0 is the no-effect entry, and every other
        // entry is cast to ShaderEffect when picked, so it must be one.
        this.filters = EditorConfigs.createFilterItems(context);
        initViews();
        // refreshData calls glitchAdapter.refreshChecks, so it has to run after initViews has
        // built the adapter.
        refreshData();
    }

    /**
     * Initializes the UI components of the panel, including the RecyclerView and SeekBar.
     */
    private void initViews() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.glitch_panel, null);

        // The seek row lives in the activity's layout, not in mContentView. Child 0 must be the
        // FilterSeekBar and child 1 the value TextView.
        filterLayout = activity.findViewById(AppResources.IdRes.collage_glitch_seek_layout);
        valueText = (TextView) filterLayout.getChildAt(1);
        filterSeekBar = (FilterSeekBar) filterLayout.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With the no-effect entry selected, moving the bar changes nothing and the label
                // is left as it was.
                if (currentFilter instanceof ShaderEffect) {
                    ((ShaderEffect) currentFilter).applyIntensity(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging only changes the intensity on the filter object. The collage is told
                // about it once, on release, not on every step.
                collageView.setGlitchFilter(currentFilter);
            }
        });

        int filterSpace = DensityUtils.toPx(activity, 2.0f);
        recyclerView = mContentView.findViewById(AppResources.IdRes.glitch_recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration(filterSpace, true, false, filterSpace, filterSpace));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        glitchAdapter = new GlitchAdapter(activity, filters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return currentFilter;
            }

            @Override
            public void setSelectedGlitch(int position, Filter filter) {
                currentFilter = filter;
                // Position 0 is skipped because it is not a ShaderEffect. Any other position
                // starts again from the default intensity, not from the value it had before.
                if (position != 0) {
                    // Set the default intensity for the new filter
                    ((ShaderEffect) currentFilter).applyIntensity(((ShaderEffect) currentFilter).getDefaultIntensity());
                    // Update the SeekBar to reflect the new default value
                    filterSeekBar.setProgress(((ShaderEffect) currentFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getDefaultIntensity()));
                }
                // This also runs for position 0, so picking the no-effect entry clears the glitch
                // on the collage.
                collageView.setGlitchFilter(filter);
                // Passing true still hides the row when the no-effect entry is picked, because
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
        // INVISIBLE, not GONE, so the row keeps its space and the layout does not jump when it
        // appears.
        filterLayout.setVisibility(show && currentFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes the selected glitch filter and seekbar value based on the current selection in the CollageView.
     */
    @Override
    public void refreshData() {
        // Order of lookup: with no photo selected, use the view-wide glitch filter; with a photo,
        // use that photo's filter. In both cases fall back to entry 0.
        Filter filter = null;
        CollagePhoto collagePhoto = collageView.getCurrentPhoto();
        if (collagePhoto == null) {
            if (collageView.getGlitchFilter() != null) {
                filter = collageView.getGlitchFilter();
            } else {
                filter = filters.get(0); // Default to the first item (None)
            }
        } else if (collagePhoto.getGlitchFilter() != null) {
            filter = collagePhoto.getGlitchFilter();
        } else {
            filter = filters.get(0); // Default to the first item (None)
        }
        currentFilter = filter;
        // The adapter reads the selection through getSelectedGlitch, so currentFilter must be
        // assigned before this call.
        glitchAdapter.refreshChecks();
        // For the no-effect entry the bar and label keep whatever they showed last.
        if (currentFilter instanceof ShaderEffect) {
            valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getIntensity()));
            filterSeekBar.setProgress(((ShaderEffect) currentFilter).getIntensity());
        }
    }
}
