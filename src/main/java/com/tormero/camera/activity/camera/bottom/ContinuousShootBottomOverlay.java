/*
 * Bottom panel shown during burst shooting. It displays "shots / total" and, between shots, runs a
 * countdown on a view in the activity layout that then asks the capture for its next shot. The
 * manager feeds it a packed count through updateBurstCount. The countdown interval is reread from
 * ContinuousShootingConfig on every attach, and detaching cancels any pending countdown. Back is
 * blocked while it is on top, and popToRoot removes it.
 */
package com.tormero.camera.activity.camera.bottom;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.activity.camera.capture.ContinuousCapture;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.CountDownView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.ContinuousShootingConfig;

public class ContinuousShootBottomOverlay extends BaseBottomOverlay {
    private TextView countTextView;
    private int countDownInterval;
    private String countText = "";
    private CountDownView countDownView;

    public ContinuousShootBottomOverlay(BaseActivity activity, BottomOverlayManager manager,
                                        TakenButton takeButton) {
        super(activity, manager, takeButton);
    }

    /**
     * Expects the capture passed to updateBurstCount to be a ContinuousCapture; otherwise the cast
     * throws.
     */
    private static void triggerCapture(BaseCapture baseCapture) {
        ((ContinuousCapture) baseCapture).takeNext();
    }

    /**
     * The low 32 bits hold the shots taken and the high 32 bits hold the burst total. For example,
     * (5L << 32) | 2 yields shotCount 2 and burstCount 5, shows "2 / 5" and schedules the next
     * shot. A shotCount of 0 clears the text, and Integer.MAX_VALUE as the total shows the
     * unlimited label.
     */
    public void updateBurstCount(BaseCapture baseCapture, long value) {
        int shotCount = (int) value;
        int burstCount = (int) ((value & 0xFFFFFFFF00000000L) >> 32);
        if (shotCount == 0) {
            countText = "";
        } else {
            if (burstCount == Integer.MAX_VALUE) {
                countText = shotCount + " / " + mActivity.getString(R.string.burst_number_unlimited);
            } else {
                countText = shotCount + " / " + burstCount;
            }
        }

        // The text is kept in countText so createRootView can apply it when the view is built
        // later.
        if (countTextView != null) {
            countTextView.setText(countText);
        }

        // Another countdown starts only while shots remain; once shotCount reaches burstCount no
        // further capture is triggered.
        if (shotCount > 0 && shotCount < burstCount) {
            countDownView.countDown(
                    countDownInterval,
                    () -> triggerCapture(baseCapture)
            );
        }
    }

    @Override
    public void attachToWindow(FrameLayout container, boolean anim) {
        super.attachToWindow(container, anim);
        countDownInterval = ContinuousShootingConfig.getShootingTime();
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public boolean canStayStackWhenBack() {
        return false;
    }

    @Override
    protected View createRootView() {
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_bottom_overlay_continuous_shooting, null);
        countTextView = view.findViewById(R.id.camera_count_view);
        countTextView.setText(countText);
        // This view is looked up in the activity layout, not in the inflated panel.
        countDownView = mActivity.findViewById(R.id.camera_continuous_shoot_count_down);
        return view;
    }

    @Override
    public void detachFromWindow() {
        // Cancelling first keeps a pending countdown from firing a capture after the panel is
        // gone.
        if (countDownView != null) {
            countDownView.cancel();
        }
        super.detachFromWindow();
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
        if ("recordText".equals(tag)) {
            ((TextView) view).setTextColor(style.getTextColor(style.isBottomVisible()));
        }
    }

    @Override
    protected Animation getInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1f);
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected Animation getOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0);
        animation.setDuration(300);
        return animation;
    }

    @Override
    protected int getOverlayType() {
        return BottomOverlayManager.OVERLAY_TYPE_CONTINUOUS_SHOOT;
    }
}
