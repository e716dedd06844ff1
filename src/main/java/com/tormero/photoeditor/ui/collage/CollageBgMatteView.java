/*
 * Shows a horizontal strip of matte textures and previews each tapped one as a shader background
 * on the collage. The adapter supplies its own items and reports each tap as a position plus a
 * shader id; this panel forwards the id to the parent view and tracks the position. attach
 * snapshots the background parameters, arms the revert and, for a shader background, finds the
 * matching index in EditorConfigs.toolIconIds. Confirm disarms the revert and marks menu entry 7
 * when an index is set; otherwise onBackPressed restores the snapshot.
 */
package com.tormero.photoeditor.ui.collage;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.BgMatteAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DensityUtils;

public class CollageBgMatteView implements View.OnClickListener, BackPressListener {
    private final CollageActivity mActivity;

    private final CollageParentView collageParentView;
    private CollageBgMenu collageBgMenu;
    private final View mView;
    private BgMatteAdapter bgMatteAdapter;

    public CollageBgMatteView(CollageActivity activity, final CollageParentView parentView, CollageBgMenu collageBgMenu) {
        this.mActivity = activity;
        this.collageParentView = parentView;
        this.collageBgMenu = collageBgMenu;
        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_collage_bg_matte, null);
        // Consume all touches on the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        RecyclerView rvColor = mView.findViewById(IdRes.rv_matte);
        int space = DensityUtils.dp2px(activity, 4.0F);
        rvColor.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(layoutManager);
        bgMatteAdapter = new BgMatteAdapter(activity, new BgMatteAdapter.MatteSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }

            @Override
            public void onMatteSelected(int position, int shaderId) {
                // Applied at once as a preview and kept only after confirm clears needReset.
                parentView.setShaderBg(shaderId);
                selectPosition = position;
            }
        });
        rvColor.setAdapter(bgMatteAdapter);
    }

    private boolean needReset;
    private BgParams resetBgParams;
    /**
     * Adapter position of the chosen matte, or -1; read by getSelectedIndex and by confirm.
     */
    private int selectPosition = -1;

    public void attach(ViewContainer container) {
        container.attach(this, mView);
        resetBgParams = collageParentView.getBgParams();
        needReset = true;
        // The parent's shader drawable id is matched against toolIconIds, so index i here is used
        // as adapter position i; the loop does not break, so with duplicate ids the last match
        // wins.
        if (collageParentView.getBgObject() instanceof Shader) {
            for (int i = 0; i < EditorConfigs.toolIconIds.length; i++) {
                if (collageParentView.getShaderDrawableId() == EditorConfigs.toolIconIds[i]) {
                    selectPosition = i;
                }
            }
        }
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
        // Cancel falls through to the close call with needReset still true.
        if (id == IdRes.btn_cancel) {
        } else if (id == IdRes.btn_confirm) {
            needReset = false;
            if (selectPosition >= 0) {
                collageBgMenu.setSelectedIndex(7);
            }
        } else {
            // Other clicks return without closing the panel.
            return;
        }
        mActivity.onBackPressed();
    }
}
