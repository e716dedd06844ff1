/*
 * Shows a horizontal list of gradient presets from GradientColorManager and applies the tapped
 * gradient to the parent view as a live preview. Unlike the solid color panel it keeps no selected
 * index: the adapter asks the parent view for its current GradientColorEntity to decide which item
 * is checked. attach snapshots the parent's BgParams; confirm keeps the preview and updates
 * FreestyleBgMenu, while close or back puts the snapshot back.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.BgGradientAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class FreestyleBgGradientView implements View.OnClickListener, BackPressListener {
    private View mView;
    private BgGradientAdapter bgGradientAdapter;
    private FreestyleActivity mActivity;
    private FreestyleParentView freestyleParentView;
    private FreestyleBgMenu freestyleBgMenu;
    /**
     * Gradient entries of the GRADIENT_COLOR category, loaded once in the constructor and shared
     * with the adapter.
     */
    private List<GradientColorEntity> colorEntities;
    /**
     * True between attach and confirm; onBackPressed restores resetBgParams only while it is set.
     */
    private boolean needReset;
    private BgParams resetBgParams;

    public FreestyleBgGradientView(final FreestyleActivity activity, final FreestyleParentView parentView, FreestyleBgMenu freestyleBgMenu) {
        mActivity = activity;
        freestyleParentView = parentView;
        this.freestyleBgMenu = freestyleBgMenu;
        mView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_freestyle_bg_gradient, null);
        // make sure we do not transmit our touches to the views below us
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        colorEntities = GradientColorManager.getInstance(activity).getColorEntities(ColorCategory.GRADIENT_COLOR);
        RecyclerView rvBgGradient = (RecyclerView) mView.findViewById(AppResources.IdRes.rv_gradient);
        // 4 dp in pixels, the gap between gradient items.
        int space = DensityUtils.dp2px(activity, 4);
        rvBgGradient.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvBgGradient.setLayoutManager(layoutManager);
        bgGradientAdapter = new BgGradientAdapter(activity, colorEntities, new BgGradientAdapter.GradientSelectListener() {
            @Override
            public void onColorSelected(int position, GradientColorEntity item) {
                // Changes the parent's background immediately; the selection state lives in the
                // parent view and is read back through getSelectedColor.
                parentView.setGradientBg(item);
            }

            @Override
            public GradientColorEntity getSelectedColor() {
                return parentView.getGradientColorEntity();
            }
        });
        rvBgGradient.setAdapter(bgGradientAdapter);
    }

    public void attach(FreestyleContainer freestyleContainer) {
        freestyleContainer.attach(this, mView);
        // A snapshot is taken on every attach, so each opening of the panel can be undone back to
        // the state it started from.
        resetBgParams = freestyleParentView.getBgParams();
        needReset = true;
    }

    @Override
    public void onBackPressed() {
        // Restores the snapshot unless confirm has cleared needReset, so a cancelled panel leaves
        // the background as it was at attach.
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
                needReset = false;
                // The menu is marked only if the parent view holds a gradient entity, so
                // confirming with nothing picked leaves the menu selection unchanged.
                if (freestyleParentView.getGradientColorEntity() != null) {
                    freestyleBgMenu.setSelectedIndex(6);
                }
                mActivity.onBackPressed();
                break;
        }
    }
}
