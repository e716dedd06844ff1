/*
 * Shows a horizontal, centered list of preset background colors over the freestyle editor and
 * applies the tapped color to the parent view at once as a live preview. attach snapshots the
 * parent's BgParams and works out which preset matches the current background. Confirm keeps the
 * preview and updates FreestyleBgMenu, while close or back restores the snapshot. attach must run
 * before back handling, since it sets both the snapshot and the needReset flag that onBackPressed
 * reads.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class FreestyleBgColorView implements View.OnClickListener, BackPressListener {
    private View mBgColorLayout;
    private ColorAdapter colorAdapter;
    private FreestyleActivity mActivity;
    private FreestyleParentView freestyleParentView;
    private FreestyleBgMenu freestyleBgMenu;
    private RecyclerView rvColor;
    private int[] colors;
    /**
     * Index into colors of the chosen preset, or -1 when none is chosen; used for the centering
     * scroll and for the confirm check.
     */
    private int selectPosition = -1;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Set by attach and cleared by confirm; while it is true, onBackPressed restores
     * resetBgParams.
     */
    private boolean needReset;
    private BgParams resetBgParams;

    public FreestyleBgColorView(final FreestyleActivity activity, final FreestyleParentView parentView, FreestyleBgMenu freestyleBgMenu) {
        mActivity = activity;
        freestyleParentView = parentView;
        this.freestyleBgMenu = freestyleBgMenu;
        mBgColorLayout = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_freestyle_bg_color, null);
        // make sure we do not transmit our touches to the views below us
        mBgColorLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgColorLayout.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mBgColorLayout.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        rvColor = (RecyclerView) mBgColorLayout.findViewById(AppResources.IdRes.rv_color);
        colors = activity.getResources().getIntArray(AppResources.ArrayRes.bg_colors);
        // 16 dp converted to pixels, used for both spacing arguments of the item decoration.
        int space = DensityUtils.dp2px(activity, 16);
        rvColor.setHasFixedSize(true);
        rvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        centerLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvColor.setLayoutManager(centerLayoutManager);
        colorAdapter = new ColorAdapter(activity, colors, new ColorAdapter.ColorSelectListener() {

            @Override
            public void onColorClick(int position, int color) {
                // Applies the color right away as a preview; the snapshot in resetBgParams is what
                // undoes it.
                parentView.setColorBg(color, false);
                selectPosition = position;
                colorAdapter.refreshCheckStates();
            }

            @Override
            public int getSelectedColor() {
                // A preset counts as selected only when the background is a plain int color that
                // did not come from the color picker; otherwise -1 is returned.
                if (parentView.getBgObject() instanceof Integer && !parentView.isPickerColor()) {
                    return (Integer) parentView.getBgObject();
                }
                return -1;
            }
        });
        rvColor.setAdapter(colorAdapter);
    }

    public void attach(FreestyleContainer container) {
        container.attach(this, mBgColorLayout);
        resetBgParams = freestyleParentView.getBgParams();
        needReset = true;
        if (freestyleParentView.getBgObject() instanceof Integer && !freestyleParentView.isPickerColor()) {
            // Linear scan with no break, so if the same color value appears twice in the array the
            // last index wins; with no match, selectPosition keeps its earlier value.
            for (int i = 0; i < colors.length; i++) {
                if (((Integer) freestyleParentView.getBgObject()) == colors[i]) {
                    selectPosition = i;
                }
            }
        }
        colorAdapter.refreshCheckStates();
        // Deferred with post so the scroll runs after the list has had a chance to lay out the
        // refreshed items.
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
            freestyleParentView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case AppResources.IdRes.btn_close:
                mActivity.onBackPressed();
                break;
            case AppResources.IdRes.btn_confirm:
                // Cleared before calling the activity's back handling so this object's
                // onBackPressed no longer restores the snapshot.
                needReset = false;
                if (selectPosition >= 0) {
                    freestyleBgMenu.setSelectedIndex(5);
                }
                mActivity.onBackPressed();
                break;
        }
    }
}
