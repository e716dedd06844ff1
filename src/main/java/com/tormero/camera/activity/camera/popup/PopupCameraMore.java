/*
 * Shows the camera's "more" drop-down: timer, grid-line and shutter-sound toggles saved to
 * FuDataPreferences, a watermark entry that opens or closes the watermark bottom panel, and a
 * settings entry. A single instance is tracked statically. show() refuses while one is visible or
 * within 200 ms of the last dismiss, and onPopupDismiss records that time and clears the
 * reference. showPopupWindow drops the popup below the anchor's parent and moves its arrow to
 * point at the anchor's centre.
 */
package com.tormero.camera.activity.camera.popup;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lb.library.ContextUtil;
import com.tormero.base.popup.BasePopup;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.FUSettingsActivity;
import com.tormero.camera.activity.camera.bottom.BaseBottomOverlay;
import com.tormero.camera.model.ui.SwitchImageButton;
import com.tormero.camera.model.ui.rotate.RotateImageView;
import com.tormero.camera.utils.FuDataPreferences;

public class PopupCameraMore extends BasePopup<ActivityFuCamera> implements View.OnClickListener, SwitchImageButton.OnImageIndexChangedListener {
    /**
     * Set in onPopupDismiss, and show() ignores calls within 200 ms of it. For example, after a
     * dismiss at 10 000 ms, a call at 10 150 ms is dropped and one at 10 200 ms proceeds. The
     * initial 0 lets the first call through, since elapsedRealtime counts from boot.
     */
    private static long sDismissTime;

    /**
     * Holds the popup currently showing, or null after dismiss.
     */
    private static PopupCameraMore sPopupCameraMore;

    public static PopupCameraMore getShowingPopup() {
        return sPopupCameraMore;
    }

    public static void show(ActivityFuCamera activity, View anchor) {
        long now = SystemClock.elapsedRealtime();
        if (now - sDismissTime < 200) {
            return;
        }
        PopupCameraMore popupRetouchFaceType = sPopupCameraMore;
        if (popupRetouchFaceType != null && popupRetouchFaceType.isShowing()) {
            return;
        }
        sPopupCameraMore = new PopupCameraMore(activity);
        sPopupCameraMore.show(anchor);
    }

    public PopupCameraMore(ActivityFuCamera activity) {
        super(activity, true);
    }

    @Override
    protected int getWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_camera_more;
    }

    @Override
    protected void onBindView(View rootView) {
        SwitchImageButton timerButton = (SwitchImageButton) rootView.findViewById(R.id.camera_timer);
        // The timer index is stored as-is. The grid and shutter buttons use index 0 for on and 1
        // for off; onImageIndexChanged reverses this mapping when saving.
        timerButton.setDrawableIndex(FuDataPreferences.getInstance().getInt("timer", 0), false);
        timerButton.setOnImageIndexChangedListener(this);

        SwitchImageButton gridLineButton = (SwitchImageButton) rootView.findViewById(R.id.camera_grid_line);
        boolean enableGrid = FuDataPreferences.getInstance().getBoolean("reference_line", false);
        gridLineButton.setDrawableIndex(enableGrid ? 0 : 1, false);
        gridLineButton.setOnImageIndexChangedListener(this);

        SwitchImageButton shutterSoundButton = (SwitchImageButton) rootView.findViewById(R.id.camera_shutter_sound);
        boolean shutterSound = FuDataPreferences.getInstance().getBoolean("shutter_sound", true);
        shutterSoundButton.setDrawableIndex(shutterSound ? 0 : 1, false);
        shutterSoundButton.setOnImageIndexChangedListener(this);

        RotateImageView watermarkView = (RotateImageView) rootView.findViewById(R.id.camera_watermark);
        // In record mode the watermark entry is disabled, dimmed to 60% and given no listener.
        // onClick still rechecks the mode before acting.
        if (mActivity.isRecordModel()) {
            watermarkView.setEnabled(false);
            watermarkView.setAlpha(0.6F);
        } else {
            watermarkView.setOnClickListener(this);
        }
        View settingView = rootView.findViewById(R.id.camera_setting);
        settingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before any action, which runs onPopupDismiss and clears the
        // static reference.
        mPopupWindow.dismiss();

        if (v.getId() == R.id.camera_watermark) {
            if (!mActivity.isRecordModel()) {
                // This toggles the panel: if the watermark overlay is on top, a back press closes
                // it; otherwise showTouchOverlay opens it.
                if (mActivity.getCameraBottomController().getTopOverlayType() == BaseBottomOverlay.OVERLAY_WATERMARK) {
                    mActivity.getCameraBottomController().handleBackPressed();
                } else {
                    mActivity.getCameraBottomController().showTouchOverlay(true);
                }
            }
        } else {
            Intent intent = new Intent(mActivity, FUSettingsActivity.class);
            mActivity.startActivityForResult(intent, ActivityFuCamera.REQUEST_SETTING);
        }
    }

    @Override
    public void onImageIndexChanged(SwitchImageButton which, int newIndex, boolean userClick) {
        if (which.getId() == R.id.camera_timer) {
            FuDataPreferences.getInstance().putInt("timer", newIndex);
        } else if (which.getId() == R.id.camera_grid_line) {
            // Only the grid-line change is pushed to the activity at once; the timer and shutter
            // sound are simply saved.
            FuDataPreferences.getInstance().putBoolean("reference_line", newIndex == 0 ? true : false);
            mActivity.onGridLinePreferenceChanged();
        } else if (which.getId() == R.id.camera_shutter_sound) {
            FuDataPreferences.getInstance().putBoolean("shutter_sound", newIndex == 0 ? true : false);
        }
    }

    @Override
    protected void onPopupDismiss() {
        super.onPopupDismiss();
        sDismissTime = SystemClock.elapsedRealtime();
        sPopupCameraMore = null;
    }

    @Override
    protected void showPopupWindow(View anchor) {
        mPopupWindow.showAsDropDown((View) anchor.getParent());

        // align arrow.
        ImageView arrowView = (ImageView) mContentView.findViewById(R.id.arrow);
        int arrowWidth = arrowView.getDrawable().getIntrinsicWidth();
        int[] anchPos = new int[2];
        anchor.getLocationOnScreen(anchPos);

        // The arrow's left edge sits half its width left of the anchor's screen centre. For
        // example, an anchor at x=900 with width 100 and a 40 px arrow gives centre 950 and margin
        // 930.
        int anchCenterX = anchPos[0] + anchor.getWidth() / 2;
        int arrowLeftMargin = anchCenterX - arrowWidth / 2;
        LinearLayout.LayoutParams arrowLp = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
        if (ContextUtil.isRtlLayout(mActivity)) {
            arrowLp.gravity = Gravity.END;
            // In RTL the same spot is measured from the right edge: screen width − 930 − 40, which
            // is 110 on a 1080 px screen.
            arrowLp.setMarginEnd(mActivity.getResources().getDisplayMetrics().widthPixels - arrowLeftMargin - arrowWidth);
        } else {
            arrowLp.gravity = Gravity.START;
            arrowLp.setMarginStart(arrowLeftMargin);
        }
        arrowView.setLayoutParams(arrowLp);
    }
}
