/*
 * Shows a horizontal strip of solid-color swatches and previews each tapped color on the collage
 * background, then keeps or reverts it when the panel closes. The constructor builds the panel
 * once. attach must run each time the panel is shown, because it snapshots the current background
 * parameters and arms the revert. Swatch taps go through the adapter listener to the parent view
 * and update selectPosition. On confirm, onClick reads selectPosition to mark entry 5 in the
 * background menu, and onBackPressed restores the snapshot unless confirm has cleared needReset.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.ArrayRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class CollageBgColorView implements View.OnClickListener, BackPressListener {
    private final CollageActivity mActivity;

    private final CollageParentView collageParentView;
    private CollageBgMenu collageBgMenu;
    private final View mBgColorLayout;
    private RecyclerView rvColor;
    private CenterLayoutManager centerLayoutManager;
    private ColorAdapter colorAdapter;
    private int[] colors;

    public CollageBgColorView(CollageActivity activity, final CollageParentView parentView, CollageBgMenu collageBgMenu) {
        this.mActivity = activity;
        this.collageParentView = parentView;
        this.collageBgMenu = collageBgMenu;

        mBgColorLayout = activity.getLayoutInflater().inflate(LayoutRes.layout_collage_bg_color, null);
        // Consume all touches on the panel
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        mBgColorLayout.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        rvColor = mBgColorLayout.findViewById(IdRes.rv_color);
        colors = activity.getResources().getIntArray(ArrayRes.collage_bg_colors);
        int space = DensityUtils.dp2px(activity, 16.0F);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        centerLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(centerLayoutManager);
        colorAdapter = new ColorAdapter(activity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Only a plain Integer background that was not taken from the color picker counts
                // as a swatch color; in every other case -1 is returned as the checked color.
                if ((parentView.getBgObject() instanceof Integer) && !parentView.isPickerColor()) {
                    return (Integer) parentView.getBgObject();
                } else {
                    return -1;
                }
            }

            @Override
            public void onColorClick(int position, int color) {
                // Applies the color at once as a preview, remembers its index for confirm, and
                // redraws the check marks.
                parentView.setColorBg(color, false);
                selectPosition = position;
                colorAdapter.refreshCheckStates();
            }
        });
        rvColor.setAdapter(colorAdapter);
    }

    /**
     * True from attach until confirm; while it is true, onBackPressed reverts the background to
     * resetBgParams.
     */
    private boolean needReset;

    private BgParams resetBgParams;
    /**
     * Index into colors of the chosen swatch, or -1; confirm updates the menu only when it is 0 or
     * more.
     */
    private int selectPosition = -1;

    public void attach(ViewContainer container) {
        container.attach(this, mBgColorLayout);
        resetBgParams = collageParentView.getBgParams();
        needReset = true;
        if ((collageParentView.getBgObject() instanceof Integer) && !collageParentView.isPickerColor()) {
            // The loop does not break, so when collage_bg_colors holds duplicate entries the last
            // match wins; a color at indexes 2 and 7 gives 7.
            for (int i = 0; i < colors.length; i++) {
                if ((Integer) collageParentView.getBgObject() == colors[i]) {
                    selectPosition = i;
                }
            }
        }
        colorAdapter.refreshCheckStates();
        // Posted so that the scroll runs after attach has returned rather than during it; nothing
        // scrolls while selectPosition is -1.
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
        if (needReset) {
            collageParentView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel does nothing of its own and falls through to the close call with needReset still
        // true, so a later onBackPressed reverts the preview.
        if (id == IdRes.btn_cancel) {
        } else if (id == IdRes.btn_confirm) {
            needReset = false;
            if (selectPosition >= 0) {
                collageBgMenu.setSelectedIndex(5);
            }
        } else {
            // Clicks from any other view return early and leave the panel open.
            return;
        }
        mActivity.onBackPressed();
    }
}
