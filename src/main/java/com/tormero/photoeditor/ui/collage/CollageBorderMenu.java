/*
 * Runs the collage border panel, with a seek bar for the border width ratio and a colour list
 * whose position 0 means no border and position 1 starts the colour picker. A transparent border
 * colour stands for no border, and the seek bar is enabled only while the colour is not
 * transparent. The adapter listener reads selection state live from the collage view, so
 * refreshCheckStates shows whatever the collage currently holds. setBorderColor is the entry point
 * for colours coming back from the picker.
 */
package com.tormero.photoeditor.ui.collage;

import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.ColorNonePickerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class CollageBorderMenu extends BasePage implements SeekBarChangeListener {
    private CollageActivity activity;
    private CollageView collageView;
    private RecyclerView recyclerView;
    private ColorNonePickerAdapter adapter;
    private CustomSeekBar ratioSeekBar;

    public CollageBorderMenu(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        refreshData();
    }

    private void initViews() {
        mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_collage_border, null);
        ratioSeekBar = (CustomSeekBar) mContentView.findViewById(AppResources.IdRes.border_seek_bar);
        // Seek bar starts from the collage's current ratio and is disabled when there is no
        // border.
        ratioSeekBar.setProgress(collageView.getBorderRatio());
        ratioSeekBar.setEnabled(collageView.getBorderColor() != Color.TRANSPARENT);
        ratioSeekBar.setOnSeekBarChangeListener(this);
        recyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.border_color_recycler);
        int padding = DensityUtils.dpToPx(activity, 16.0F);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, padding, padding));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorNonePickerAdapter(activity, new ColorNonePickerAdapter.ColorNonePickerListener() {
            @Override
            public boolean isPickerEnabled() {
                return collageView.isPickerBorderColor();
            }

            @Override
            public boolean isNoneSelected() {
                return collageView.getBorderColor() == Color.TRANSPARENT;
            }

            @Override
            public int getSelectedColor() {
                return collageView.getBorderColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // Position 0 clears the border by setting it transparent, which also disables the
                // width control.
                if (position == 0) {
                    activity.onColorPickerEnd();
                    collageView.setBorderColor(Color.TRANSPARENT, false);
                    ratioSeekBar.setEnabled(false);

                } else if (position == 1) {
                    // Returns early so check states are not refreshed yet; the chosen colour
                    // arrives later through setBorderColor.
                    activity.onColorPickerStart();
                    return;
                } else {
                    activity.onColorPickerEnd();
                    collageView.setBorderColor(color, false);
                    ratioSeekBar.setEnabled(true);
                }
                adapter.refreshCheckStates();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used for picker results: the collage gets true here where list taps pass false, and the
     * width control follows whether the colour is transparent.
     */
    public void setBorderColor(int color) {
        ratioSeekBar.setEnabled(color != Color.TRANSPARENT);
        collageView.setBorderColor(color, true);
        adapter.refreshCheckStates();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress tick is applied to the collage straight away, not only on release.
        collageView.setBorderRatio(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The seek bar runs its touch animation forward on press and back on release.
        ratioSeekBar.animStart(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ratioSeekBar.animStart(false);
    }
}
