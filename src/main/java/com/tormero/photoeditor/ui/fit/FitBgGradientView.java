/*
 * Panel of gradient presets from the GRADIENT_COLOR category of GradientColorManager. Tapping one
 * sets it as fitView's background at once. The adapter takes its selection from fitView's current
 * gradient, so no index is kept here. attach saves the background params so back or close restores
 * them, and confirm clears needReset to keep the gradient.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.BgGradientAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class FitBgGradientView implements View.OnClickListener, BackPressListener {
    private PhotoEditorActivity mActivity;
    private FitView fitView;

    private View mView;

    private BgGradientAdapter bgGradientAdapter;
    private List<GradientColorEntity> colorEntities;
    private boolean needReset;
    private BgParams resetBgParams;
    private FitBackgroundPanel fitBgView;

    public FitBgGradientView(PhotoEditorActivity activity, FitView photoView, FitBackgroundPanel fitBgView) {
        this.mActivity = activity;
        this.fitView = photoView;
        this.fitBgView = fitBgView;

        this.mView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_bg_gradient_layout, null);
        // Consumes every touch so it cannot reach the views under the panel.
        this.mView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(AppResources.IdRes.panel_background).setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        colorEntities = GradientColorManager.getInstance(activity).getColorEntities(ColorCategory.GRADIENT_COLOR);

        RecyclerView thumbRecycler = mView.findViewById(AppResources.IdRes.gradient_recycler_view);
        int spaceSize = DensityUtils.dp2px(activity, 4);
        thumbRecycler.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false));
        thumbRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        bgGradientAdapter = new BgGradientAdapter(mActivity, colorEntities, new BgGradientAdapter.GradientSelectListener() {
            @Override
            public GradientColorEntity getSelectedColor() {
                // The check mark follows whatever gradient fitView currently holds, including one
                // set before this panel opened.
                return fitView.getGradientColorEntity();
            }

            @Override
            public void onColorSelected(int position, GradientColorEntity colorEntity) {
                // Applied immediately. Undo relies on the params saved in attach.
                fitView.setGradientBg(colorEntity);
            }
        });
        thumbRecycler.setAdapter(bgGradientAdapter);
    }

    public void attach(FitRevealPanelHost panelHost) {
        panelHost.show(this, mView);

        // Saved on every open, so undo returns to the background the panel was opened with.
        resetBgParams =  fitView.getBgParams();
        needReset = true;
    }

    @Override
    public void onBackPressed() {
        // Skipped after confirm, which clears needReset before the back press.
        if (needReset) {
            fitView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case AppResources.IdRes.btn_confirm:
                needReset = false;
                // Entry 6 of the background panel is selected only when fitView actually holds a
                // gradient.
                if (fitView.getGradientColorEntity() != null) fitBgView.setSelectedIndex(6);
            break;
            case AppResources.IdRes.btn_close:
                break;
            default:
                // Other ids exit without triggering the activity's back handling.
                return;
        }
        mActivity.onBackPressed();
    }

}
