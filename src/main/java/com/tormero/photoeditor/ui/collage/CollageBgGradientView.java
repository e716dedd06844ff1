/*
 * Shows a horizontal strip of gradient presets from GradientColorManager and previews each tapped
 * gradient on the collage background. Unlike the color, image and matte panels, it keeps no local
 * selection index: the adapter reads the current gradient back from the parent view to draw its
 * check state. attach snapshots the background parameters and arms the revert. Confirm clears the
 * revert and marks menu entry 6 when the parent view holds a gradient; otherwise onBackPressed
 * restores the snapshot.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.BgGradientAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class CollageBgGradientView implements View.OnClickListener, BackPressListener {
    private final CollageActivity mActivity;

    private final CollageParentView collageParentView;
    private CollageBgMenu collageBgMenu;
    private final View mView;
    private List<GradientColorEntity> colorEntities;
    private BgGradientAdapter bgGradientAdapter;

    public CollageBgGradientView(CollageActivity activity, final CollageParentView parentView, CollageBgMenu collageBgMenu) {
        this.mActivity = activity;
        this.collageParentView = parentView;
        this.collageBgMenu = collageBgMenu;
        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_collage_bg_gradient, null);
        // Consume all touches on the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        // Only the GRADIENT_COLOR category is listed, and the adapter receives this list when it
        // is built.
        colorEntities = GradientColorManager.getInstance(activity).getColorEntities(ColorCategory.GRADIENT_COLOR);
        RecyclerView rvColor = mView.findViewById(IdRes.rv_gradient);
        int space = DensityUtils.dp2px(activity, 4.0F);
        rvColor.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(layoutManager);
        bgGradientAdapter = new BgGradientAdapter(activity, colorEntities, new BgGradientAdapter.GradientSelectListener() {
            @Override
            public GradientColorEntity getSelectedColor() {
                // The selection is read from the parent view on each call rather than stored in
                // this panel.
                return parentView.getGradientColorEntity();
            }

            @Override
            public void onColorSelected(int position, GradientColorEntity colorEntity) {
                // Applies the gradient at once as a preview; until confirm, onBackPressed can undo
                // it.
                parentView.setGradientBg(colorEntity);
            }
        });
        rvColor.setAdapter(bgGradientAdapter);
    }

    /**
     * True from attach until confirm; while it is true, onBackPressed puts resetBgParams back on
     * the parent view.
     */
    private boolean needReset;
    private BgParams resetBgParams;

    public void attach(ViewContainer container) {
        container.attach(this, mView);
        // The snapshot is retaken on every attach, so a revert returns to the background as it was
        // when this panel opened.
        resetBgParams = collageParentView.getBgParams();
        needReset = true;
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
        if (id == IdRes.btn_cancel) {
        } else if (id == IdRes.btn_confirm) {
            needReset = false;
            // When the parent view has no gradient entity, the menu selection is left unchanged.
            if (collageParentView.getGradientColorEntity() != null) {
                collageBgMenu.setSelectedIndex(6);
            }
        } else {
            return;
        }
        mActivity.onBackPressed();
    }
}
