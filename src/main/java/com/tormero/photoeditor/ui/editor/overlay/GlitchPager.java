/*
 * Offers a horizontal list of glitch effects from EditorConfigs.createFilterItems and a strength
 * seek bar that only applies to ShaderEffect items. Picking an item other than position 0 resets
 * its intensity to its default and syncs the bar and label, then applies it to the first sticker
 * and shows the panel. Dragging changes intensity live, and releasing reapplies the current
 * effect. refreshData restores the selection from the sticker's secondary item, falling back to
 * the list's first entry.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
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

public class GlitchPager extends BasePage {
    private PhotoEditorActivity activity;
    private List<Filter> glitchFilters;
    private GlitchAdapter adapter;
    private Filter currentFilter;
    private RecyclerView recyclerView;
    private View rootView;
    private LinearLayout layoutSeekBar;
    private TextView tvProgress;
    private FilterSeekBar seekBarGlitch;
    private StickerView stickerView;

    public GlitchPager(PhotoEditorActivity ac, View rt, StickerView sv) {
        super(ac);
        this.activity = ac;
        this.rootView = rt;
        this.stickerView = sv;
        glitchFilters = EditorConfigs.createFilterItems(activity);
        // Gives currentFilter a value before initView so the adapter's getSelectedGlitch never
        // sees null; refreshData may replace it right away.
        currentFilter = glitchFilters.get(0);
        initView();
        refreshData();
    }

    private void initView() {
        mContentView = activity.getLayoutInflater().inflate(R.layout.pager_glitch, null);
        layoutSeekBar = rootView.findViewById(R.id.layout_seek_bar_glitch);
        // Child 0 of this panel must be the FilterSeekBar and child 1 the TextView.
        tvProgress = (TextView) layoutSeekBar.getChildAt(1);
        seekBarGlitch = (FilterSeekBar) layoutSeekBar.getChildAt(0);
        seekBarGlitch.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is ignored for non-shader items, so the label only changes while a
                // ShaderEffect is current.
                if (currentFilter instanceof ShaderEffect) {
                    ((ShaderEffect)currentFilter).applyIntensity(progress);
                    tvProgress.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reapplies whatever is current on release, even when it is not a ShaderEffect.
                stickerView.setGlitchFilter(activity, (DoodleSticker) stickerView.getStickers().get(0), currentFilter);
            }
        });

        int space = DensityUtils.dp2px(activity, 2f);
        recyclerView = (RecyclerView) mContentView.findViewById(R.id.glitch_recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new GlitchAdapter(activity, glitchFilters, new GlitchAdapter.GlitchSelector() {
            @Override
            public Filter getSelectedGlitch() {
                return currentFilter;
            }

            @Override
            public void setSelectedGlitch(int position, Filter item) {
                currentFilter = item;
                // Position 0 skips intensity setup; every other position is cast to ShaderEffect,
                // so non-zero list entries must be shader effects or this throws.
                if (position != 0) {
                    ((ShaderEffect) currentFilter).applyIntensity(((ShaderEffect) currentFilter).getDefaultIntensity());
                    seekBarGlitch.setProgress(((ShaderEffect) currentFilter).getDefaultIntensity());
                    tvProgress.setText(String.valueOf(((ShaderEffect) currentFilter).getDefaultIntensity()));
                }
                stickerView.setGlitchFilter(activity, (DoodleSticker) stickerView.getStickers().get(0), currentFilter);
                setPanelVisible(true);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setPanelVisible(boolean visible) {
        // The panel only appears for shader effects; with the position 0 entry selected it stays
        // INVISIBLE even when visible is true.
        layoutSeekBar.setVisibility(visible && currentFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refreshData() {
        DoodleSticker ds = (DoodleSticker) stickerView.getStickers().get(0);
        currentFilter = ds.getSecondaryItem() == null ? glitchFilters.get(0) : ds.getSecondaryItem();
        adapter.refreshChecks();
        // The bar and label show the intensity stored on the effect, not its default, so a
        // restored selection keeps the user's last strength.
        if (currentFilter instanceof ShaderEffect) {
            tvProgress.setText(String.valueOf(((ShaderEffect) currentFilter).getIntensity()));
            seekBarGlitch.setProgress(((ShaderEffect) currentFilter).getIntensity());
        }
    }
}
