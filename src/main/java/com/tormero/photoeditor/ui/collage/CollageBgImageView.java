/*
 * Shows a titled horizontal strip of background images from the given file paths and previews each
 * tapped image on the collage background. A tap loads the bitmap into the parent view through a
 * BackgroundTarget and records the path and index. attach snapshots the background parameters and
 * recovers the current index from the stored image path. Confirm marks the caller-supplied menu
 * entry, and a back press without confirm drops the target and restores the snapshot.
 */
package com.tormero.photoeditor.ui.collage;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.BgImageAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class CollageBgImageView implements View.OnClickListener, BackPressListener {
    private final CollageActivity mActivity;

    private final CollageParentView collageParentView;
    private CollageBgMenu collageBgMenu;
    /**
     * Menu entry passed in by the caller; it is marked in collageBgMenu when an image was picked
     * and confirmed.
     */
    private int openIndex;
    private final View mView;
    private List<String> mFilePaths;
    private BgImageAdapter bgImageAdapter;

    public CollageBgImageView(CollageActivity activity, final CollageParentView parentView
            , CollageBgMenu collageBgMenu, int openIndex, List<String> filePaths, String title) {
        this.mActivity = activity;
        this.collageParentView = parentView;
        this.collageBgMenu = collageBgMenu;
        this.openIndex = openIndex;
        this.mFilePaths = filePaths;

        mView = activity.getLayoutInflater().inflate(LayoutRes.layout_collage_bg_image, null);
        // Consume all touches on the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        ((TextView) mView.findViewById(IdRes.tv_title)).setText(title);
        RecyclerView rvColor = mView.findViewById(IdRes.rv_image);
        int space = DensityUtils.dp2px(mActivity, 4.0F);
        rvColor.addItemDecoration(new SpaceItemDecoration(space, true, false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        rvColor.setLayoutManager(layoutManager);
        bgImageAdapter = new BgImageAdapter(mActivity, mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }

            @Override
            public void onImageSelected(int position, String filePath) {
                // The bitmap reaches the parent view through the target, while the path and index
                // are recorded at once for attach and confirm to read.
                ImageLoader.loadBitmapInto(mActivity, filePath, new BackgroundTarget(parentView));
                parentView.setImagePath(filePath);
                selectPosition = position;
            }
        });
        rvColor.setAdapter(bgImageAdapter);
    }

    private boolean needReset;
    private BgParams resetBgParams;
    /**
     * Position in mFilePaths of the chosen image, or -1; getSelectedIndex hands it to the adapter,
     * and confirm needs it to be 0 or more.
     */
    private int selectPosition = -1;

    public void attach(ViewContainer container) {
        container.attach(this, mView);
        resetBgParams = collageParentView.getBgParams();
        needReset = true;
        // Only a Bitmap background maps back to an entry; indexOf gives -1 when the stored path is
        // not in this panel's list, for example when it belongs to a different path list.
        if (collageParentView.getBgObject() instanceof Bitmap) {
            selectPosition = mFilePaths.indexOf(collageParentView.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // On revert, BackgroundTarget.drop is called for the parent view before the parameters
            // from attach are put back.
            BackgroundTarget.drop(collageParentView);
            collageParentView.setBgParams(resetBgParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel keeps needReset true and falls through to the close call.
        if (id == IdRes.btn_cancel) {
        } else if (id == IdRes.btn_confirm) {
            needReset = false;
            // openIndex is marked only once an image index is known.
            if (selectPosition >= 0) {
                collageBgMenu.setSelectedIndex(openIndex);
            }
        } else {
            return;
        }
        mActivity.onBackPressed();
    }
}
