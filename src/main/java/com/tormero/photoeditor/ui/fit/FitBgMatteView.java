/*
 * Shows a horizontal list of pattern mattes for a FitView and applies each pick as a shader
 * background at once, so the user can keep or roll it back. The adapter's selection callback sets
 * the matte resource on the FitView and records its index. attach shows the panel, saves the
 * current background params and turns on rollback. When the background is already a shader, attach
 * also preselects the matching matte. Confirm turns rollback off and marks an entry in the
 * FitBackgroundPanel. Both buttons then close through the activity's back handling, and
 * onBackPressed restores the saved params unless confirm turned rollback off.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Color;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.BgMatteAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

public class FitBgMatteView implements View.OnClickListener, BackPressListener {
    private PhotoEditorActivity mActivity;
    private FitView fitView;
    private FitBackgroundPanel fitBgView;
    /**
     * -1 means no matte is selected; the adapter reads this through getSelectedIndex to highlight
     * an item, and confirm checks it before reporting.
     */
    private int selectPosition = -1;
    private BgParams resetBgParams;
    private View mView;
    private boolean needReset;
    private BgMatteAdapter bgMatteAdapter;

    public FitBgMatteView(PhotoEditorActivity activity, FitView fitView, FitBackgroundPanel bgView) {
        this.mActivity = activity;
        this.fitView = fitView;
        this.fitBgView = bgView;
        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_fit_bg_matte, null);
        // Consume touches so they do not reach the views underneath the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        View vBarBg = mView.findViewById(IdRes.bar_background);
        vBarBg.setBackgroundColor(Color.TRANSPARENT);
        mView.findViewById(IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) mView.findViewById(IdRes.bg_matte_list);
        int space = DensityUtils.dp2px(mActivity, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        bgMatteAdapter = new BgMatteAdapter(mActivity, new BgMatteAdapter.MatteSelectListener() {
            @Override
            public void onMatteSelected(int selectIndex, int resId) {
                fitView.setShaderBg(resId);
                selectPosition = selectIndex;
            }

            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }
        });
        recyclerView.setAdapter(bgMatteAdapter);
    }

    public void attach(FitRevealPanelHost host) {
        host.show(this, mView);
        // Saved when the panel opens, so back can return to the background that was in place
        // before any matte was tried.
        resetBgParams = fitView.getBgParams();
        needReset = true;
        if (fitView.getBgObject() instanceof Shader) {
            // Compares the shader's drawable id with each entry of toolIconIds, and the last match
            // wins. If nothing matches, selectPosition keeps its earlier value, which is -1 on the
            // first attach.
            for (int i = 0; i < EditorConfigs.toolIconIds.length; i++) {
                if (fitView.getShaderDrawableId() == EditorConfigs.toolIconIds[i]) {
                    selectPosition = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // needReset is set only in attach and cleared only by confirm, so this rollback runs just
        // for a session that was not confirmed.
        if (needReset) {
            fitView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case IdRes.btn_confirm:
                // Cleared before falling through, so the back call below leaves the applied matte
                // in place.
                needReset = false;
                if (selectPosition >= 0) {
                    // Passes the fixed index 7 to the background panel, not the matte's position
                    // in the list.
                    fitBgView.setSelectedIndex(7);
                }
                // fall through to close the panel
            case IdRes.btn_close:
                mActivity.onBackPressed();
                break;
        }
    }
}
