/*
 * Shows a panel for adjusting a chosen frame over the current image and writes the result back to
 * FitView. The caller first calls attach, which shows the panel in the host with the frame area
 * hidden, and then calls setFrameEntity. setFrameEntity sizes that area to the frame's aspect
 * ratio inside its parent, loads the background, frame and mask bitmaps into BorderView, and then
 * reveals it. The flip buttons change BorderView directly. Going back renders BorderView off the
 * main thread and installs the bitmap as fitView's original.
 */
package com.tormero.photoeditor.ui.fit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.view.editor.TransparentFrameLayout;
import com.tormero.photoeditor.view.editor.fit.BorderView;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.editor.fit.border.BorderItem;

import java.io.File;

/**
 * Acts as the back-press handler for the panel, so the host can route back navigation to it.
 */
public class FitFrameEditView implements View.OnClickListener, BackPressListener {

    private PhotoEditorActivity mActivity;

    private BorderItem mBorderEntity;

    private View mFrameEditView;
    private FrameLayout layoutFrameEditParent;
    private TransparentFrameLayout transparentFrameLayout;
    private BorderView borderView;

    private FitView fitView;

    public FitFrameEditView(PhotoEditorActivity activity, FitView fitView) {
        mActivity = activity;
        this.fitView = fitView;
        mFrameEditView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_fit_frame_edit, null);
        layoutFrameEditParent = (FrameLayout) mFrameEditView.findViewById(AppResources.IdRes.layout_frame_edit_parent);
        transparentFrameLayout = (TransparentFrameLayout) mFrameEditView.findViewById(AppResources.IdRes.transparent_frame_layout);
        borderView = (BorderView) mFrameEditView.findViewById(AppResources.IdRes.border_view);
        mFrameEditView.findViewById(AppResources.IdRes.vertical_flip).setOnClickListener(this);
        mFrameEditView.findViewById(AppResources.IdRes.horizontal_flip).setOnClickListener(this);
        mFrameEditView.findViewById(AppResources.IdRes.back_button).setOnClickListener(this);
    }

    public void attach(FitPanelHost fitThreeLevelView) {
        fitThreeLevelView.show(this, mFrameEditView);
        // Hidden until setFrameEntity has sized the area and loaded its bitmaps.
        transparentFrameLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Shows the activity's processing state while the bitmap is rendered on a background
        // thread; it is turned off, and the bitmap applied, on the UI thread.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = borderView.createBitmap();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        fitView.setOriginalBitmap(bitmap, false);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.vertical_flip) {
            borderView.verticalFlip();
        } else if (id == AppResources.IdRes.horizontal_flip) {
            borderView.horizontalFlip();
        } else if (id == AppResources.IdRes.back_button) {
            // Sends the button through the activity's back handling instead of rendering here.
            mActivity.onBackPressed();
        }
    }

    public void setFrameEntity(BorderItem borderEntity) {
        // The same frame again only reveals the area, keeping the bitmaps and any flips already in
        // BorderView.
        if (mBorderEntity != null && mBorderEntity.equals(borderEntity)) {
            transparentFrameLayout.setVisibility(View.VISIBLE);
            return;
        }
        mBorderEntity = borderEntity;
        // Deferred with post so the parent's width and height are read after the pending layout.
        borderView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap frameBitmap = BitmapFactory.decodeFile(mBorderEntity.getThumbPath() + File.separator + mBorderEntity.getFrame());
                Bitmap maskBitmap = BitmapFactory.decodeFile(mBorderEntity.getThumbPath() + File.separator + mBorderEntity.getMask());
                Bitmap backBitmap = mActivity.getCurrentBitmap();
                int viewWidth = layoutFrameEditParent.getWidth();
                int viewHeight = layoutFrameEditParent.getHeight();
                int frameWidth = frameBitmap.getWidth();
                int frameHeight = frameBitmap.getHeight();
                int width;
                int height;
                float viewRatio = viewWidth / ((float) viewHeight);
                float frameRatio = frameWidth / ((float) frameHeight);
                // The area fills the parent's height when the parent is relatively wider than the
                // frame, and its width otherwise. For example, a parent of 1080x720 (ratio 1.5)
                // and a square frame give 720x720, while a parent of 1080x1440 (ratio 0.75) gives
                // 1080x1080.
                if (viewRatio >= frameRatio) {
                    height = viewHeight;
                    width = (int) (frameRatio * height);
                } else {
                    width = viewWidth;
                    height = (int) (width / frameRatio);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) transparentFrameLayout.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                transparentFrameLayout.setLayoutParams(layoutParams);
                borderView.setBitmaps(backBitmap, frameBitmap, maskBitmap);
                transparentFrameLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
