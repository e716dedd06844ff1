/*
 * Builds the horizontal strip of glitch filters for the GPU filter screen and keeps one
 * selectedFilter that the adapter, the intensity slider and the fragment all read. Picking an item
 * stores it, shows or hides the slider, resets the effect to its default intensity and hands it to
 * the fragment through replaceGlitchFilter. Dragging the slider then changes the intensity of that
 * same object and asks the fragment to refresh. The slider lives in the fragment's root view, so
 * that view must already exist when this page is constructed.
 */
package com.tormero.photoeditor.ui.filter.pager;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.fragment.GpuFilterFragment;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

public class GlitchFilterPagerView extends BasePage {

    private GlitchAdapter glitchAdapter;
    private RecyclerView filterList;
    private GpuFilterFragment gpuFragment;
    private List<Filter> filters;

    private LinearLayout sliderLayout;
    private FilterSeekBar seekBar;
    private TextView valueText;

    /**
     * Shared selection. The adapter reads it to mark the checked item, and the slider listener
     * writes the intensity into it.
     */
    private Filter selectedFilter;

    public GlitchFilterPagerView(AppCompatActivity context, GpuFilterFragment gpu) {
        super(context);
        gpuFragment = gpu;
        filters = EditorConfigs.createFilterItems(context);
        // Index 0 starts selected. This matches setSelectedGlitch, which treats position 0 as the
        // entry with no slider.
        selectedFilter = filters.get(0);
        initViews();
    }

    private void initViews() {

        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.filter_glitch_pager, null);

        // A 2dp gap is used both between items and as the two edge paddings passed to the
        // decoration.
        int spaceSize = DensityUtils.dp2px(mActivity, 2);
        //滤镜列表
        filterList = mContentView.findViewById(AppResources.IdRes.glitch_recycler_view);
        filterList.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false, spaceSize, spaceSize));
        filterList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        // The selector links the adapter to this page. The adapter asks which filter to check and
        // reports taps back with both the position and the filter.
        glitchAdapter = new GlitchAdapter(mActivity, filters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return selectedFilter;
            }

            @Override
            public void setSelectedGlitch(int position, Filter filter) {
                selectedFilter = filter;
                // Position 0 hides the slider. Every other position is cast to ShaderEffect, so
                // each item past the first must be one, or the cast throws.
                if (position == 0) {
                    setSliderVisible(false);
                } else {
                    setSliderVisible(true);
                    ((ShaderEffect) selectedFilter).applyIntensity(((ShaderEffect) selectedFilter).getDefaultIntensity());
                    seekBar.setProgress(((ShaderEffect) selectedFilter).getDefaultIntensity());
                    valueText.setText(String.valueOf(((ShaderEffect) selectedFilter).getDefaultIntensity()));
                }
                // Runs for both branches, so choosing position 0 also replaces the fragment's
                // glitch filter.
                gpuFragment.replaceGlitchFilter(selectedFilter);
            }
        });
        filterList.setAdapter(glitchAdapter);

        // The slider layout is found by child order. Child 0 must be the seek bar and child 1 the
        // value label.
        sliderLayout = (LinearLayout) gpuFragment.getRootView().findViewById(AppResources.IdRes.glitch_seek_bar_layout);
        valueText = (TextView) sliderLayout.getChildAt(1);
        seekBar = (FilterSeekBar) sliderLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The guard keeps slider moves from touching a filter that is not a ShaderEffect.
                if (selectedFilter instanceof ShaderEffect) {
                    ((ShaderEffect) selectedFilter).applyIntensity(progress);
                    valueText.setText(String.valueOf(progress));
                    gpuFragment.refreshFilter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Shows the slider only when asked and the current selection is a ShaderEffect. INVISIBLE,
     * unlike GONE, keeps its space in the layout.
     */
    public void setSliderVisible(boolean show) {
        if (show && (selectedFilter instanceof ShaderEffect)) {
            sliderLayout.setVisibility(View.VISIBLE);
        } else {
            sliderLayout.setVisibility(View.INVISIBLE);
        }
    }
}
