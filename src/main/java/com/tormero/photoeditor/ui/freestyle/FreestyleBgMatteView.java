/*
 * Shows a horizontal list of matte textures and applies the tapped one to the parent view as a
 * shader background, as a live preview. The adapter supplies the drawable id, and the panel
 * remembers the tapped position for the check state. attach snapshots the parent's BgParams and
 * maps the parent's current shader drawable id back to a position. Confirm keeps the preview and
 * updates FreestyleBgMenu, while close or back restores the snapshot.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.BgMatteAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

/**
 * @ Description: 哑光
 **/
public class FreestyleBgMatteView implements View.OnClickListener, BackPressListener {
    private View mView;
    private BgMatteAdapter bgMatteAdapter;
    private FreestyleActivity mActivity;
    private FreestyleParentView freestyleParentView;
    private FreestyleBgMenu freestyleBgMenu;
    /**
     * Position of the chosen matte, or -1 when none is chosen; read by the adapter and by the
     * confirm check.
     */
    private int selectPosition = -1;
    private boolean needReset;
    private BgParams resetBgParams;

    public FreestyleBgMatteView(final FreestyleActivity activity, final FreestyleParentView parentView, FreestyleBgMenu freestyleBgMenu) {
        mActivity = activity;
        freestyleParentView = parentView;
        this.freestyleBgMenu = freestyleBgMenu;
        mView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_freestyle_bg_matte, null);
        // make sure we do not transmit our touches to the views below us
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        RecyclerView rvBgMatte = (RecyclerView) mView.findViewById(AppResources.IdRes.rv_matte);
        int space = DensityUtils.dp2px(activity, 4);
        rvBgMatte.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvBgMatte.setLayoutManager(layoutManager);
        bgMatteAdapter = new BgMatteAdapter(activity, new BgMatteAdapter.MatteSelectListener() {

            @Override
            public void onMatteSelected(int position, int drawableId) {
                // Sets the shader from the drawable id directly; the position is stored separately
                // for the adapter.
                parentView.setShaderBg(drawableId);
                selectPosition = position;
            }

            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }
        });
        rvBgMatte.setAdapter(bgMatteAdapter);
    }

    public void attach(FreestyleContainer container) {
        container.attach(this, mView);
        resetBgParams = freestyleParentView.getBgParams();
        needReset = true;
        // Only a Shader background is mapped; the scan compares drawable ids against
        // EditorConfigs.toolIconIds with no break, so a duplicate id resolves to its last index
        // and no match leaves selectPosition as it was.
        if (freestyleParentView.getBgObject() instanceof Shader) {
            for (int i = 0; i < EditorConfigs.toolIconIds.length; i++) {
                if (freestyleParentView.getShaderDrawableId() == EditorConfigs.toolIconIds[i]) {
                    selectPosition = i;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without confirm, the snapshot from attach replaces whatever matte was previewed.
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
                // Cleared first so this object's onBackPressed, if the activity's back handling
                // reaches it, keeps the new matte.
                needReset = false;
                // The menu is marked only when a matte was picked or matched in attach.
                if (selectPosition >= 0) {
                    freestyleBgMenu.setSelectedIndex(7);
                }
                mActivity.onBackPressed();
                break;
        }
    }
}
