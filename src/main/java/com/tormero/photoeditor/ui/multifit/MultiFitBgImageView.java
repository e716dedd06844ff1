/*
 * Shows a panel listing background images by file path and applies the tapped image to the collage
 * background right away, loading the bitmap asynchronously. attach() records the current
 * background settings before any change so a later back press can restore them. Confirm clears
 * needReset, so the closing back press keeps the new image and the parent menu marks this image
 * type as selected. Close leaves needReset set, so the same back press reverts. Only the most
 * recent image load may change the background; older loads that finish late are dropped.
 */
package com.tormero.photoeditor.ui.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.BgImageAdapter;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class MultiFitBgImageView implements View.OnClickListener, BackPressListener {
    private MultiFitActivity mActivity;
    private MultiFitConfigure multiFitConfigure;
    private MultiFitBgMenu multiFitBgView;
    private BgParams resetBgParams;
    private List<String> mFilePaths;
    private View mView;
    private BgImageAdapter bgImageAdapter;
    /**
     * Type index passed to the parent menu's setSelectedType on confirm, so one class can serve
     * several image groups.
     */
    private int openIndex;
    /**
     * Index into mFilePaths of the highlighted image, or -1 for none; the adapter reads it through
     * getSelectedIndex.
     */
    private int selectPosition = -1;
    /**
     * True from attach until confirm; while true, onBackPressed restores the snapshot taken in
     * attach.
     */
    private boolean needReset;
    /**
     * The load started most recently; a callback whose target differs from this is stale and does
     * nothing.
     */
    private CustomTarget<Bitmap> pendingTarget;

    public MultiFitBgImageView(final MultiFitActivity mActivity, final MultiFitConfigure multiFitConfigure, MultiFitBgMenu multiFitBgView, int openIndex, List<String> mFilePaths, String title) {
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;
        this.openIndex = openIndex;
        this.mFilePaths = mFilePaths;
        // Inflated with no parent; the view is added to the screen only when attach hands it to
        // the menu.
        mView = mActivity.getLayoutInflater().inflate(LayoutRes.layout_multi_fit_bg_image, null);
        // Consume touches so they don't reach the views below the panel
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mView.findViewById(IdRes.btn_close).setOnClickListener(this);
        mView.findViewById(IdRes.btn_confirm).setOnClickListener(this);

        TextView titleView = mView.findViewById(IdRes.tv_title);
        titleView.setText(title);

        RecyclerView recyclerView = mView.findViewById(IdRes.recycler_view_bg_image);
        int space = DensityUtils.dp2px(mActivity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));

        bgImageAdapter = new BgImageAdapter(mActivity, mFilePaths, new BgImageAdapter.ImageSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectPosition;
            }

            @Override
            public void onImageSelected(int position, final String path) {
                // pendingTarget is assigned before the load starts, so even a callback that
                // arrives at once matches it. If the user taps A and then B before A finishes, A's
                // target no longer equals pendingTarget and A's bitmap is ignored.
                ImageLoader.loadBitmapInto(mActivity, path, pendingTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (pendingTarget != this) {
                            return;
                        }
                        // The bitmap and its path are stored together so attach can later find the
                        // path in mFilePaths; refreshBackground then redraws with the new
                        // background.
                        multiFitConfigure.setImageBg(bitmap);
                        multiFitConfigure.setImagePath(path);
                        mActivity.refreshBackground();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
                // The highlight moves at once, before the bitmap arrives, so confirm can mark the
                // type selected even while the load is still running.
                selectPosition = position;
            }
        });

        recyclerView.setAdapter(bgImageAdapter);
    }

    public void attach(TwoLevelMenu menu) {
        menu.push(this, mView);

        // Snapshot taken before any selection, so a revert returns to the background as it was
        // when the panel opened.
        resetBgParams = multiFitConfigure.getBgParams();
        needReset = true;

        // Only an image background can match a path; indexOf gives -1 when the stored path is not
        // in this list. Otherwise selectPosition keeps its earlier value.
        if (multiFitConfigure.getBgObject() instanceof Bitmap) {
            selectPosition = mFilePaths.indexOf(multiFitConfigure.getImagePath());
        }
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // Dropping the pending target stops a load still in flight from reapplying an image
            // after the revert.
            pendingTarget = null;
            multiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case IdRes.btn_confirm:
                needReset = false;
                // Positive only if the user tapped an image or the existing background matched a
                // path here.
                if (selectPosition >= 0) {
                    multiFitBgView.setSelectedType(openIndex);
                }
                // confirming also closes the panel
            case IdRes.btn_close:
                // Both buttons end here. They differ only in needReset and the type marking, which
                // decide whether the back handling reverts.
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
