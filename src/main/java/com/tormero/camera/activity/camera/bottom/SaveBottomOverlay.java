/*
 * Runs the bottom bar shown after a capture, with back, share, save, edit-or-cut and filter
 * buttons that act on the held BaseCapture. setResult stores the capture and, when the views
 * exist, switches the edit button between edit (image or no capture) and cut (other captures),
 * hiding the filter button for the latter. createRootView calls setResult again, so a capture
 * stored before inflation still reaches the views. attachToWindow builds the root view once, then
 * on each attach while detached adds it to the container and moves the shutter button.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.widget.ImageViewCompat;

import com.lb.library.DebugFlags;
import com.lb.library.ViewBackgroundUtil;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.FUEditActivity;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.OperationItemView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.AdManager;
import com.tormero.gallery.util.ImageActions;

public class SaveBottomOverlay extends BaseBottomOverlay implements View.OnClickListener {
    private OperationItemView mEditView;
    private OperationItemView mFilterView;
    /**
     * Capture the buttons act on. It is set through setResult and may be null before any result is
     * given.
     */
    private BaseCapture mBaseTaken;

    public SaveBottomOverlay(BaseActivity activity, BottomOverlayManager manager, TakenButton cameraButton) {
        super(activity, manager, cameraButton);
    }

    @Override
    public void attachToWindow(FrameLayout container, boolean needAnim) {
        // The root view is created only on the first attach, so the navigation-height bottom
        // padding is added once and not again on later reattaches.
        if (mRootView == null) {
            mRootView = createRootView();
            mRootView.setPadding(mRootView.getPaddingLeft(), mRootView.getPaddingTop(), mRootView.getPaddingRight(), mRootView.getPaddingBottom() + mNavigationHeight);
            // The theme is applied at creation only if one is already set.
            if (mTheme != null) {
                onThemeChanged();
            }
            if (interceptTouchEvent()) {
                // Consuming every touch stops taps on empty bar areas from reaching the views
                // beneath.
                mRootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
        // An attach while the view already has a parent does nothing, including the shutter move.
        if (mRootView.getParent() == null) {
            addRootViewToParent(container, needAnim);
            if (DebugFlags.DEBUG)
                Log.e("BaseBottomOverlay", "attachToWindow: mTakeButton " + (mTakeButton == null));
            // The shutter moves only when it exists and already has layout params.
            if (mTakeButton != null && mTakeButton.getLayoutParams() != null) {
                mTakeButton.setLocation(getTakeButtonLocation(), needAnim);
            }
        }
    }

    @Override
    public boolean canStayStackWhenBack() {
        return false;
    }

    @Override
    protected View createRootView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_bottom_overlay_save, null);

        mEditView = view.findViewById(R.id.camera_save_edit);
        mFilterView = view.findViewById(R.id.camera_save_filter);
        view.findViewById(R.id.camera_save_back).setOnClickListener(this);
        view.findViewById(R.id.camera_save_share).setOnClickListener(this);
        view.findViewById(R.id.camera_save_download).setOnClickListener(this);
        mEditView.setOnClickListener(this);
        mFilterView.setOnClickListener(this);
        // Applies a capture that was stored before the views were inflated.
        setResult(mBaseTaken);
        return view;
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View v) {
        // The save background drawable appears only while the bottom panel is visible. The
        // expanded area takes the scrim drawable chosen for OVERLAY_SAVE.
        if ("bottomBackground".equals(tag)) {
            if (style.isBottomVisible()) {
                v.setBackground(mActivity.getResources().getDrawable(
                        R.drawable.save_bottom_layout_bg));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if ("operationItemView".equals(tag)) {
            OperationItemView saveItemView = (OperationItemView) v;
            ImageViewCompat.setImageTintList(saveItemView.getImageView(), ColorStateList.valueOf(style.getTextColor(style.isBottomVisible())));
            saveItemView.getTextView().setTextColor(style.getTextColor(style.isBottomVisible()));
        } else if ("expandedBackground".equals(tag)) {
            ViewBackgroundUtil.setBackground(v, style.getScrimDrawable(getOverlayType()));
        }
    }

    public BaseCapture getBaseTaken() {
        return mBaseTaken;
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_SAVE;
    }

    @Override
    public int[] getTakeButtonLocation() {
        return new int[]{-1, -1, -1, 0};
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_save_back) {
            // Back goes through the activity's normal back handling instead of closing this
            // overlay directly.
            mActivity.onBackPressed();
        } else if (v.getId() == R.id.camera_save_share) {
            ImageActions.shareImage(mActivity, mBaseTaken.getImageEntity());
        } else if (v.getId() == R.id.camera_save_download) {
            // The save button starts the held capture's own start step.
            mBaseTaken.start();
        } else if (v.getId() == R.id.camera_save_edit) {
            // Pictures open the editor only after the interstitial callback runs. Other captures
            // go to the video cutter instead.
            if (mBaseTaken != null) {
                if (mBaseTaken.isImage()) {
                    AdManager.showFeaturesInterstitial(mActivity, false, new Runnable() {
                        @Override
                        public void run() {
                            FUEditActivity.start(mActivity, mBaseTaken.getImageEntity());
                        }
                    });
                } else {
                    ImageActions.cutVideo(mActivity, mBaseTaken.getImageEntity());
                }
            }
        } else if (v.getId() == R.id.camera_save_filter) {
            mCameraBottomController.showFilter(true);
        }
    }

    /**
     * Example: a video capture gives the cut icon and text and hides the filter button. A null or
     * image capture gives the edit icon and shows the filter button.
     */
    public void setResult(BaseCapture taken) {
        mBaseTaken = taken;

        // Before createRootView the view fields are null, so only the capture is stored, and
        // createRootView applies it later.
        if (mEditView != null) {
            if (mBaseTaken == null || mBaseTaken.isImage()) {
                mEditView.getImageView().setImageResource(R.drawable.vector_save_edit);
                mEditView.getTextView().setText(R.string.camera_save_edit);
                mFilterView.setVisibility(View.VISIBLE);
            } else {
                mEditView.getImageView().setImageResource(R.drawable.vector_save_cut);
                mEditView.getTextView().setText(R.string.camera_save_cut);
                mFilterView.setVisibility(View.GONE);
            }
        }
    }
}
