/*
 * Shows a horizontal list of glitch filters and drives an intensity seek bar for the selected one,
 * pushing the choice into FreeStyleView. Picking an item goes through setSelectedGlitch, which
 * records currentFilter, resets a ShaderEffect to its default intensity, hands the filter to the
 * view and reveals the seek bar. Dragging the bar updates the filter's intensity and label on each
 * change, but the filter is pushed to the view only on release. refreshData restores currentFilter
 * from the photo's state or from the view, and it must run after setupViews because it uses the
 * adapter and the seek bar.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.PhotoEditState;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

/**
 * Glitch filter menu.
 **/
public class GlitchFilterMenu extends BasePage {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;

    private LinearLayout menuLayout;
    private TextView valueText;
    private FilterSeekBar filterSeekBar;
    private List<Filter> glitchFilters;
    private RecyclerView glitchList;
    private GlitchAdapter glitchAdapter;

    /**
     * Filter that the adapter shows as checked and the seek bar edits; it is set by selection and
     * by refreshData, and the adapter reads it back through getSelectedGlitch.
     */
    private Filter currentFilter;

    public GlitchFilterMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        glitchFilters = EditorConfigs.createFilterItems(activity);
        setupViews();
        refreshData();
    }

    private void setupViews() {
        mContentView = activity.getLayoutInflater().inflate(R.layout.freestyle_glitch_menu, null);

        // The seek bar row is looked up in the activity's layout, not in mContentView; its child 0
        // must be the FilterSeekBar and child 1 the value label, or these casts fail.
        menuLayout = activity.findViewById(R.id.glitch_seek_bar_layout);
        valueText = (TextView) menuLayout.getChildAt(1);
        filterSeekBar = (FilterSeekBar) menuLayout.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress the bar reports updates the filter;
                // filters that are not ShaderEffect have no intensity and are left alone.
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
                // The view receives the filter only once the drag ends, so intermediate values
                // change only the filter object.
                freeStyleView.setGlitchFilter(currentFilter);
            }
        });

        final int spacing = DensityUtils.dpToPx(activity, 2f);
        glitchList = mContentView.findViewById(R.id.glitch_recycler_view);
        glitchList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        glitchList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(activity, glitchFilters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return currentFilter;
            }

            @Override
            public void setSelectedGlitch(int position, Filter glitch) {
                currentFilter = glitch;
                // Position 0 skips the intensity reset; every other position is cast to
                // ShaderEffect, so those list entries must be ShaderEffect or the cast throws.
                if (position != 0) {
                    ((ShaderEffect)currentFilter).applyIntensity(((ShaderEffect)currentFilter).getDefaultIntensity());
                    filterSeekBar.setProgress(((ShaderEffect)currentFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((ShaderEffect)currentFilter).getDefaultIntensity()));
                }
                freeStyleView.setGlitchFilter(currentFilter);
                // setMenuVisible still hides the bar when the chosen filter is not a ShaderEffect.
                setMenuVisible(true);
            }
        });
        glitchList.setAdapter(glitchAdapter);
    }

    public void setMenuVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space; for example, visible true with a
        // non-ShaderEffect filter still yields INVISIBLE.
        menuLayout.setVisibility(visible && currentFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshData() {
        // Precedence: the current photo's last filter; with no photo, the view's glitch filter;
        // otherwise the first list entry, which assumes glitchFilters is non-empty.
        PhotoEditState photoState = freeStyleView.getCurrentPhoto();
        if (photoState == null) {
            if (freeStyleView.getGlitchFilter() != null) {
                currentFilter = freeStyleView.getGlitchFilter();
            } else {
                currentFilter = glitchFilters.get(0);
            }
        } else {
            if (photoState.getLastFilter() != null) {
                currentFilter = photoState.getLastFilter();
            } else {
                currentFilter = glitchFilters.get(0);
            }
        }
        // Checks are refreshed after currentFilter changes because the adapter reads it back
        // through getSelectedGlitch.
        glitchAdapter.refreshChecks();

        if (currentFilter instanceof ShaderEffect) {
            valueText.setText(String.valueOf(((ShaderEffect)currentFilter).getIntensity()));
            filterSeekBar.setProgress(((ShaderEffect)currentFilter).getIntensity());
        }
    }
}
