/*
 * Provides the solid-colour background panel: a horizontal list of colours from a resource array,
 * drawn by ColorAdapter, which asks the listener for the checked colour and reports taps. attach()
 * snapshots BgParams, arms needReset, finds the index of the current non-picker colour and scrolls
 * it to the centre. A tapped colour is applied at once; back restores the snapshot unless confirm
 * cleared needReset first.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class MultiFitBgColorView implements View.OnClickListener, BackPressListener {
    private MultiFitActivity mActivity;
    private final View mBgColorLayout;
    private int[] colors;
    /**
     * Index of the chosen colour in colors, or -1 while none is known; confirm marks type 4 only
     * when it is 0 or more.
     */
    private int selectPosition = -1;
    private ColorAdapter colorAdapter;
    private RecyclerView rvColor;
    private MultiFitConfigure multiFitConfigure;
    private MultiFitBgMenu multiFitBgView;
    private BgParams resetBgParams;
    private boolean needReset;
    private CenterLayoutManager centerLayoutManager;

    public MultiFitBgColorView(final MultiFitActivity mActivity, final MultiFitConfigure multiFitConfigure, MultiFitBgMenu multiFitBgView) {
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;

        mBgColorLayout = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.multi_fit_bg_color, null);
        // Consumes every touch so taps on the panel do not reach views behind it.
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mBgColorLayout.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        rvColor = mBgColorLayout.findViewById(AppResources.IdRes.color_list);
        colors = mActivity.getResources().getIntArray(AppResources.ArrayRes.bg_colors);
        int space = DensityUtils.dp2px(mActivity, 16);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        centerLayoutManager = new CenterLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(centerLayoutManager);
        colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Returns the current colour only when the background is an Integer that was not
                // set by the picker; any other case returns -1.
                if (multiFitConfigure.getBgObject() instanceof Integer) {
                    if (!multiFitConfigure.isPickerColor()) {
                        return (int) multiFitConfigure.getBgObject();
                    }
                }
                return -1;
            }

            @Override
            public void onColorClick(int position, int color) {
                // The colour is applied and drawn at once; confirm only keeps it.
                multiFitConfigure.setColorBg(color, false);
                mActivity.refreshBackground();
                selectPosition = position;
                colorAdapter.refreshCheckStates();
            }
        });
        rvColor.setAdapter(colorAdapter);
    }

    public void attach(TwoLevelMenu menu) {
        menu.push(this, mBgColorLayout);
        resetBgParams = multiFitConfigure.getBgParams();
        needReset = true;
        if (multiFitConfigure.getBgObject() instanceof Integer) {
            if (!multiFitConfigure.isPickerColor()) {
                // The loop does not stop at a match, so with a repeated colour the last index
                // wins; if nothing matches, selectPosition keeps its earlier value.
                for (int i = 0; i < colors.length; i++) {
                    if ((int) multiFitConfigure.getBgObject() == colors[i]) {
                        selectPosition = i;
                    }
                }
            }
        }
        colorAdapter.refreshCheckStates();

        // Posted so the scroll runs after the push has had a chance to lay out the list.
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
            multiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close falls through to the back call with needReset still true, so the colour is
        // reverted.
        if (id == AppResources.IdRes.btn_close) {

        } else if (id == AppResources.IdRes.btn_confirm) {
            needReset = false;
            if (selectPosition >= 0) {
                multiFitBgView.setSelectedType(4);
            }
        } else {
            // Any other id returns without closing the panel.
            return;
        }
        mActivity.onBackPressed();
    }

}
