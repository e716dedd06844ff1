/*
 * Shows a horizontal list of background images given by file paths, with a title from the caller,
 * and applies the tapped image to the parent view as a preview. Selecting an item records the path
 * on the parent at once, while the bitmap is loaded through ImageLoader into a BackgroundTarget
 * bound to the parent view. attach snapshots the parent's BgParams and finds the current image in
 * the list. Confirm keeps the result and reports openIndex to FreestyleBgMenu, while close or back
 * drops the target and restores the snapshot.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.adapter.BgImageAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class FreestyleBgImageView implements View.OnClickListener, BackPressListener {
    private View mView;
    private BgImageAdapter bgImageAdapter;
    private FreestyleActivity mActivity;
    private FreestyleParentView freestyleParentView;
    private FreestyleBgMenu freestyleBgMenu;
    private List<String> mFilePaths;
    /**
     * Position in mFilePaths of the chosen image, or -1; the adapter reads it to draw the check
     * state.
     */
    private int selectPosition = -1;
    private boolean needReset;
    private BgParams resetBgParams;
    /**
     * Menu index handed in by the caller and passed back on confirm, so one class can serve
     * several image lists under different titles.
     */
    private int openIndex;

    public FreestyleBgImageView(final FreestyleActivity activity, final FreestyleParentView parentView, FreestyleBgMenu freestyleBgMenu, int openIndex, List<String> mFilePaths, String title) {
        mActivity = activity;
        freestyleParentView = parentView;
        this.freestyleBgMenu = freestyleBgMenu;
        this.openIndex = openIndex;
        this.mFilePaths = mFilePaths;
        mView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_freestyle_bg_image, null);
        // make sure we do not transmit our touches to the views below us
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        ((TextView) mView.findViewById(AppResources.IdRes.tv_title)).setText(title);
        RecyclerView rvImageBg = (RecyclerView) mView.findViewById(AppResources.IdRes.rv_image);
        int space = DensityUtils.dp2px(activity, 4);
        rvImageBg.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvImageBg.setLayoutManager(layoutManager);
        bgImageAdapter = new BgImageAdapter(activity, mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public void onImageSelected(int position, String imgPath) {
                // The bitmap arrives through the BackgroundTarget, while the path and the index
                // below are set straight away.
                ImageLoader.loadBitmapInto(activity, imgPath, new BackgroundTarget(parentView));
                parentView.setImagePath(imgPath);
                selectPosition = position;
            }

            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }
        });
        rvImageBg.setAdapter(bgImageAdapter);
    }

    public void attach(FreestyleContainer container) {
        container.attach(this, mView);
        resetBgParams = freestyleParentView.getBgParams();
        needReset = true;
        // Only a Bitmap background is matched; indexOf gives -1 when the parent's path is not in
        // this list, which leaves nothing checked.
        if (freestyleParentView.getBgObject() instanceof Bitmap) {
            selectPosition = mFilePaths.indexOf(freestyleParentView.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // The target is dropped before the snapshot is applied, so the restore is the last
            // change this method makes to the parent.
            BackgroundTarget.drop(freestyleParentView);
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
                // Cleared before the activity's back handling so this object's onBackPressed no
                // longer reverts the chosen image.
                needReset = false;
                if (selectPosition >= 0) {
                    freestyleBgMenu.setSelectedIndex(openIndex);
                }
                mActivity.onBackPressed();
                break;
        }
    }
}
