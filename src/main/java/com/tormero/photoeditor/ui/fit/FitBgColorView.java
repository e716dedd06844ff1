/*
 * Panel offering a row of preset colors, read from a resource array, as the fit background.
 * Tapping a color applies it to fitView at once and records its index. attach saves the background
 * params for undo, finds the preset that matches the current background, checks it and scrolls to
 * it. Confirm clears needReset, keeps the color and, when a preset index was recorded, selects
 * entry 5 of the background panel.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class FitBgColorView implements View.OnClickListener, BackPressListener {

    private PhotoEditorActivity mActivity;
    private FitView fitView;
    private View mBgColorLayout;
    private RecyclerView rvColor;

    private boolean needReset;
    private BgParams resetBgParams;
    private FitBackgroundPanel fitBgView;
    private int[] colors;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Index into colors of the chosen preset, or -1 when none has been found or tapped yet.
     */
    private int selectPosition = -1;
    private ColorAdapter colorAdapter;

    public FitBgColorView(PhotoEditorActivity activity, FitView photoView, FitBackgroundPanel fitBgView) {
        this.mActivity = activity;
        this.fitView = photoView;
        this.fitBgView = fitBgView;
        this.mBgColorLayout = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_bg_color_layout, null);
        // Swallows touches so they don't pass through the panel.
        this.mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(AppResources.IdRes.panel_background).setBackgroundColor(Color.TRANSPARENT);
        mBgColorLayout.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mBgColorLayout.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        rvColor = (RecyclerView) mBgColorLayout.findViewById(AppResources.IdRes.color_recycler_view);
        colors = mActivity.getResources().getIntArray(AppResources.ArrayRes.fit_bg_colors);
        int space = DensityUtils.dp2px(mActivity, 16.0F);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        centerLayoutManager = new CenterLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(centerLayoutManager);

        colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Only an Integer background that did not come from the color picker counts as a
                // preset selection. Otherwise the adapter is given -1.
                if ((fitView.getBgObject() instanceof Integer) && !fitView.isPickerColor()) {
                    return (Integer) fitView.getBgObject();
                }

                return -1;
            }

            @Override
            public void onColorClick(int index, int color) {
                // The color is applied before the index is stored and the check marks are
                // refreshed, so the adapter reads the new background.
                fitView.setColorBg(color, false);
                selectPosition = index;
                colorAdapter.refreshCheckStates();
            }
        });
        rvColor.setAdapter(colorAdapter);
    }

    public void attach(FitRevealPanelHost panelHost) {
        panelHost.show(this, mBgColorLayout);

        resetBgParams = fitView.getBgParams();
        needReset = true;

        Object bg = fitView.getBgObject();
        // Picker colors are skipped even when they equal a preset. The loop has no break, so if a
        // color appears twice in the array, the later index is kept.
        if ((bg instanceof Integer) && !fitView.isPickerColor()) {
            for (int i = 0; i < colors.length; i++) {
                if ((Integer) bg == colors[i]) {
                    selectPosition = i;
                }
            }
        }
        colorAdapter.refreshCheckStates();
        // Posted so the scroll runs after the RecyclerView has laid out its items.
        rvColor.post(new Runnable() {
            @Override
            public void run() {
                if (selectPosition != -1) {
                    centerLayoutManager.smoothScrollToPosition(rvColor, new RecyclerView.State(), selectPosition);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Restores the params saved in attach unless confirm already cleared needReset.
        if (needReset) {
            fitView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case AppResources.IdRes.btn_confirm:
                needReset = false;
                // Entry 5 of the background panel is selected only when a preset index exists.
                // Otherwise the panel's selection is left unchanged.
                if (selectPosition >= 0) {
                    fitBgView.setSelectedIndex(5);
                }
                break;
            case AppResources.IdRes.btn_close:
                break;
            default:
                // Clicks from any other view return without back handling.
                return;
        }
        mActivity.onBackPressed();
    }

}
