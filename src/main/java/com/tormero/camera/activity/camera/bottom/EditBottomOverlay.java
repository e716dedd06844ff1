/*
 * Bottom bar shown for a captured photo, offering beauty, filter, sticker, edit and delete. The
 * first three hand off to the bottom overlay controller. Edit opens the photo editor on the source
 * path only after the interstitial call runs its callback. Delete removes files under the external
 * cache directory directly through a DeleteInfoDialog, and other files through ImageActions; both
 * paths end with result 2 and finishing the activity. setResult must supply the capture before
 * edit or delete is tapped, since both read mBaseTaken.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;

import com.lb.library.ViewBackgroundUtil;
import com.lb.library.ActivityTracker;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.OperationItemView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.AdManager;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.dialog.DeleteInfoDialog;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.ImageActions;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditBottomOverlay extends BaseBottomOverlay implements View.OnClickListener {
    private BaseCapture mBaseTaken;

    public EditBottomOverlay(BaseActivity activity, BottomOverlayManager cameraBottomController,
                             TakenButton takenButton) {
        super(activity, cameraBottomController, takenButton);
    }

    @Override
    public boolean canStayStackWhenBack() {
        // This overlay is not kept on the stack when going back.
        return false;
    }

    @Override
    protected View createRootView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.layout_bottom_overlay_edit, null);
        OperationItemView beautyView = (OperationItemView) rootView.findViewById(R.id.fu_edit_beauty);
        // -1 is the int 0xFFFFFFFF, opaque white, used to tint the three icons until explainTag
        // applies theme colors.
        ColorStateList imageTintList = ColorStateList.valueOf(-1);
        androidx.core.widget.ImageViewCompat.setImageTintList(beautyView.getImageView(),
                imageTintList);
        beautyView.setOnClickListener(this);
        OperationItemView filterView = (OperationItemView) rootView.findViewById(R.id.fu_edit_filter);
        androidx.core.widget.ImageViewCompat.setImageTintList(filterView.getImageView(),
                imageTintList);
        filterView.setOnClickListener(this);
        OperationItemView stickerView = (OperationItemView) rootView.findViewById(R.id.fu_edit_sticker);
        androidx.core.widget.ImageViewCompat.setImageTintList(stickerView.getImageView(),
                imageTintList);
        stickerView.setOnClickListener(this);
        rootView.findViewById(R.id.fu_edit_edit).setOnClickListener(this);
        rootView.findViewById(R.id.fu_edit_delete).setOnClickListener(this);
        return rootView;
    }


    @Override
    public void explainTag(PanelStyle panelStyle, Object tag, View tagView) {
        if ("bottomBackground".equals(tag)) {
            tagView.setBackgroundColor(panelStyle.getSideColor());
        } else if ("operationItemView".equals(tag)) {
            OperationItemView operationItemView = (OperationItemView) tagView;
            androidx.core.widget.ImageViewCompat.setImageTintList(operationItemView.getImageView(),
                    ColorStateList.valueOf(panelStyle.getTextColor(panelStyle.isSideVisible())));
            operationItemView.getTextView().setTextColor(panelStyle.getTextColor(panelStyle.isSideVisible()));
        } else if ("expandedBackground".equals(tag)) {
            ViewBackgroundUtil.setBackground(tagView, panelStyle.getScrimDrawable(getOverlayType()));
        }
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_EDIT;
    }

    @Override
    public int[] getTakeButtonLocation() {
        // Fixed values; unlike the beauty panel, nothing here is derived from dp or the navigation
        // height.
        return new int[]{-1, -1, -1, 0};
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fu_edit_beauty) {
            mCameraBottomController.showBeauty(true);
        } else if (view.getId() == R.id.fu_edit_filter) {
            mCameraBottomController.showFilter(true);
        } else if (view.getId() == R.id.fu_edit_sticker) {
            mCameraBottomController.showSticker("sticker", true);
        } else if (view.getId() == R.id.fu_edit_edit) {
            final ImageEntity taken = mBaseTaken.getImageEntity();
            // Without an image entity the tap does nothing.
            if (taken == null) {
                return;
            }
            // The editor opens only from the callback passed to the interstitial call, not
            // directly on the tap.
            AdManager.showFeaturesInterstitial(mActivity, false, new Runnable() {
                @Override
                public void run() {
                    PhotoEditorManager.openEditor(mActivity, 0
                            , new EditorParams().setPath(taken.getSourcePath()));
                }
            });

        } else if (view.getId() == R.id.fu_edit_delete) {
            // Any earlier delete dialog is closed, so at most one stays open.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            ImageEntity baseTaken = mBaseTaken.getImageEntity();
            if (baseTaken == null) {
                return;
            }
            final String path = baseTaken.getPath();
            // The entity's id is set from MediaManager.getMediaId for its path before it is handed
            // to either delete dialog.
            baseTaken.setId(MediaManager.getMediaId(
                    ActivityTracker.getInstance().getApplication(), path));
            List<ImageEntity> entities = new ArrayList<>(1);
            entities.add(baseTaken);
            // Paths under the external cache directory are deleted by File.delete in the dialog's
            // callback instead of going through ImageActions.
            if(path.startsWith(mActivity.getExternalCacheDir().getAbsolutePath())) {
                //temp file in the cache dir: delete it directly
                dialog = new DeleteInfoDialog(mActivity,entities,new View.OnClickListener(){
                    public void onClick(View view) {
                        new File(path).delete();
                        mActivity.setResult(2);
                        mActivity.finish();
                    }
                });
                // If show throws, the exception is dropped and the tap has no visible effect.
                try {
                    dialog.show();
                } catch (Exception e) {
                }
            }else {
                ImageActions.showDeleteDialog(mActivity, entities, new ImageActions.CompleteCallback(){
                    public void onComplete(boolean completed) {
                        mActivity.setResult(2);
                        mActivity.finish();
                    }
                });

            }

        }
    }

    /**
     * Kept so that a later delete tap can dismiss the dialog it opened before.
     */
    private DeleteInfoDialog dialog;


    /**
     * Stores the capture that edit and delete read their image entity from.
     */
    public void setResult(BaseCapture baseTaken) {
        mBaseTaken = baseTaken;
    }
}
