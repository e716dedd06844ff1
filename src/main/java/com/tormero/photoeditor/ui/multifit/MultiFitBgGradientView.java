/*
 * Shows gradient backgrounds: entries of the GRADIENT_COLOR category from GradientColorManager
 * fill a horizontal BgGradientAdapter list. The adapter reads the checked entry from
 * MultiFitConfigure, and a tap applies that gradient and redraws right away. attach() snapshots
 * BgParams and arms needReset; back restores the snapshot unless confirm cleared the flag, and
 * confirm marks type 5 selected when a gradient entity is set.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.BgGradientAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class MultiFitBgGradientView implements View.OnClickListener, BackPressListener {
    private MultiFitActivity mActivity;
    private final View mView;
    private List<GradientColorEntity> colorEntities;
    private MultiFitConfigure multiFitConfigure;
    private BgGradientAdapter bgGradientAdapter;
    private MultiFitBgMenu multiFitBgView;
    private BgParams resetBgParams;
    /**
     * True from attach() until confirm; close and system back leave it set, so both revert.
     */
    private boolean needReset;

    public MultiFitBgGradientView(MultiFitActivity mActivity, MultiFitConfigure multiFitConfigure, MultiFitBgMenu multiFitBgView) {
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;

        mView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.multi_fit_bg_gradient, null);
        // Consumes every touch so taps on empty panel areas do not pass to views behind it.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        // Read once when the panel is built; later attaches reuse the same list.
        colorEntities = GradientColorManager.getInstance(mActivity).getEntities(ColorCategory.GRADIENT_COLOR);

        RecyclerView rvColor = mView.findViewById(AppResources.IdRes.gradient_list);
        int space = DensityUtils.dp2px(mActivity, 4);
        rvColor.addItemDecoration(new SpaceItemDecoration(space, true, false));
        rvColor.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        bgGradientAdapter = new BgGradientAdapter(mActivity, colorEntities, new BgGradientAdapter.GradientSelectListener() {
            @Override
            public GradientColorEntity getSelectedColor() {
                // The checked item always follows the configure's current gradient, including one
                // restored by back.
                return multiFitConfigure.getGradientColorEntity();
            }

            @Override
            public void onColorSelected(int position, GradientColorEntity entity) {
                // Applied and drawn at once; confirm only keeps it.
                multiFitConfigure.setGradientBg(entity);
                mActivity.refreshBackground();
            }
        });
        rvColor.setAdapter(bgGradientAdapter);
    }

    public void attach(TwoLevelMenu menu) {
        menu.push(this, mView);
        // Taken on each attach so back undoes only the changes made during this visit.
        resetBgParams = multiFitConfigure.getBgParams();
        needReset = true;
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
        // Close falls through to the back call with needReset still true, so the gradient is
        // reverted.
        if (id == AppResources.IdRes.btn_close) {

        } else if (id == AppResources.IdRes.btn_confirm) {
            needReset = false;
            // Type 5 is marked only when a gradient entity is set; otherwise the menu selection
            // stays as it was.
            if (multiFitConfigure.getGradientColorEntity() != null) {
                multiFitBgView.setSelectedType(5);
            }
        } else {
            // Any other id returns without closing the panel.
            return;
        }
        mActivity.onBackPressed();
    }
}
