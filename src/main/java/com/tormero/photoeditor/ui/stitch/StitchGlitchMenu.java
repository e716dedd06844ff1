/*
 * Lets the user pick a glitch filter for the stitch view and tune its intensity. The constructor
 * loads the filter list, builds the horizontal list and the seek bar, then calls refreshData to
 * sync the selection from the current photo or the view. Picking an item stores it in
 * currentFilter, which the adapter reads back through getSelectedGlitch, and hands it to the
 * StitchView. Dragging the seek bar changes the filter's intensity live, but the filter is only
 * passed to the view again when the drag ends.
 */
package com.tormero.photoeditor.ui.stitch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.stitch.StitchView;

import java.util.List;

public class StitchGlitchMenu extends BasePage {
    private StitchView stitchView;
    private LinearLayout filterContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private RecyclerView glitchList;
    private GlitchAdapter glitchAdapter;
    private Filter currentFilter;
    private List<Filter> filters;

    public StitchGlitchMenu(StitchActivity activity, StitchView view) {
        super(activity);
        mActivity = activity;
        stitchView = view;
        // Entry 0 of this list is the fallback that refreshData uses whenever neither the photo
        // nor the view holds a glitch filter.
        filters = EditorConfigs.createFilterItems(activity);
        // initViews must run first, because refreshData uses glitchAdapter, valueText and
        // filterSeekBar.
        initViews();
        refreshData();
    }

    private void initViews() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_stitch_glitch, null);
        
        // Looked up in the activity's layout, not in mContentView; the code expects the seek bar
        // as child 0 and the value label as child 1.
        filterContainer = mActivity.findViewById(AppResources.IdRes.glitch_seek_bar_layout);
        valueText = (TextView) filterContainer.getChildAt(1);
        filterSeekBar = (FilterSeekBar) filterContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only ShaderEffect filters carry an intensity; with any other filter the bar
                // moves without effect.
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
                // During the drag only the filter object and the label change; the StitchView is
                // given the filter again only when the touch ends.
                stitchView.setGlitchFilter(currentFilter);
            }
        });

        int space2 = DensityUtils.dpToPx(mActivity, 2.0F);
        glitchList = mContentView.findViewById(AppResources.IdRes.glitch_recycler_view);
        glitchList.addItemDecoration(new SpaceItemDecoration(space2, true, false, space2, space2));
        glitchList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter(mActivity, filters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return currentFilter;
            }
            @Override
            public void setSelectedGlitch(int position, Filter glitch) {
                currentFilter = glitch;
                // Position 0 skips the reset, and every other entry is cast to ShaderEffect, so
                // those entries must be ShaderEffect instances. Selecting one resets it to its
                // default intensity: a default of 50 sets the filter, the bar and the label to 50.
                if (position != 0) {
                    ((ShaderEffect) currentFilter).applyIntensity(((ShaderEffect) currentFilter).getDefaultIntensity());
                    filterSeekBar.setProgress(((ShaderEffect) currentFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getDefaultIntensity()));
                }
                stitchView.setGlitchFilter(currentFilter);
                setFilterVisible(true);
            }
        });
        glitchList.setAdapter(glitchAdapter);
    }

    public void setFilterVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout; the bar shows only when
        // visible is requested and the current filter is a ShaderEffect.
        filterContainer.setVisibility(visible && currentFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshData() {
        // Uses the current photo's glitch filter if a photo is selected, otherwise the view-wide
        // one, and falls back to filters.get(0) in either case.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            currentFilter = stitchView.getGlitchFilter() != null ? stitchView.getGlitchFilter() : filters.get(0);
        } else {
            currentFilter = photo.getGlitchFilter() != null ? photo.getGlitchFilter() : filters.get(0);
        }
        // The adapter re-reads currentFilter through getSelectedGlitch, so currentFilter must be
        // assigned before this call; seek bar visibility is not updated here.
        glitchAdapter.refreshChecks();

        if (currentFilter instanceof ShaderEffect) {
            valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getIntensity()));
            filterSeekBar.setProgress(((ShaderEffect) currentFilter).getIntensity());
        }
    }
}
