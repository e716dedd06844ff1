/*
 * Shows a panel of matte patterns and applies the tapped pattern right away as a shader background
 * for the collage. attach() records the current background settings and highlights the matte
 * already in use. Confirm clears needReset, so the closing back press keeps the new matte and the
 * parent menu marks type 6 as selected. Close leaves needReset set, so the back press restores the
 * recorded settings.
 */
package com.tormero.photoeditor.ui.multifit;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.BgMatteAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class MultiFitBgMatteView implements View.OnClickListener, BackPressListener {
    private MultiFitActivity mActivity;
    private MultiFitConfigure multiFitConfigure;
    private MultiFitBgMenu multiFitBgView;
    private BgParams resetBgParams;
    private final View mView;
    private BgMatteAdapter bgMatteAdapter;
    /**
     * -1 means no matte is highlighted; the adapter reads this value to draw its selection.
     */
    private int selectPosition = -1;
    /**
     * Set by attach and cleared only by confirm; decides whether onBackPressed restores
     * resetBgParams.
     */
    private boolean needReset;

    public MultiFitBgMatteView(final MultiFitActivity activity, MultiFitConfigure multiFitConfigure, MultiFitBgMenu multiFitBgView) {
        mActivity = activity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;

        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_multi_fit_bg_matte, null);
        // Consume touches so they don't reach the views below the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mView.findViewById(IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);

        RecyclerView recyclerView = mView.findViewById(IdRes.recycler_view_bg_matte);
        int space = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        bgMatteAdapter = new BgMatteAdapter(activity, new BgMatteAdapter.MatteSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }

            @Override
            public void onMatteSelected(int position, int res) {
                // The drawable resource id goes to the configure object, which holds the shader
                // background. Unlike image loading this happens synchronously, so no stale-result
                // check is needed.
                multiFitConfigure.setShaderBg(res);
                activity.refreshBackground();
                selectPosition = position;
            }
        });

        recyclerView.setAdapter(bgMatteAdapter);
    }

    public void attach(TwoLevelMenu menu) {
        menu.push(this, mView);

        // Snapshot taken before any change so a revert restores the background the panel opened
        // with.
        resetBgParams = multiFitConfigure.getBgParams();
        needReset = true;

        Object bgObject = multiFitConfigure.getBgObject();

        // Only a shader background can match. The loop does not break, so if an id appeared twice
        // the last index would win. If nothing matches, selectPosition keeps its earlier value.
        if (bgObject instanceof Shader) {
            for (int i = 0; i < EditorConfigs.toolIconIds.length; i++) {
                if (multiFitConfigure.getShaderDrawableId() == EditorConfigs.toolIconIds[i]) {
                    selectPosition = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // There is no pending load to cancel here, so reverting only restores the parameters
            // and redraws.
            multiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case IdRes.btn_confirm:
                needReset = false;
                if (selectPosition >= 0) {
                    // The type is fixed here rather than passed in at construction as the image
                    // panel does.
                    multiFitBgView.setSelectedType(6);
                }
                // confirming also closes the panel
            case IdRes.btn_close:
                // Both buttons close through the activity's back handling; needReset decides
                // whether that reverts.
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
