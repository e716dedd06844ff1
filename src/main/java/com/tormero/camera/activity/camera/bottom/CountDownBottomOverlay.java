/*
 * Bottom panel shown while a countdown runs. It inflates its own layout, fades in and out over 300
 * ms, blocks back while on top and lets popToRoot remove it. It also reports its own placement
 * values for the take button.
 */
package com.tormero.camera.activity.camera.bottom;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.TakenButton;

public class CountDownBottomOverlay extends BaseBottomOverlay {
    public CountDownBottomOverlay(BaseActivity activity, BottomOverlayManager manager,
                                  TakenButton takeButton) {
        super(activity, manager, takeButton);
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
        return mActivity.getLayoutInflater().inflate(R.layout.layout_bottom_overlay_count_down, null);
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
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
        return BottomOverlayManager.OVERLAY_TYPE_COUNT_DOWN;
    }

    @Override
    public int[] getTakeButtonLocation() {
        // Four values: the first two are both 76 dp converted to pixels, the third is 50 dp plus
        // the navigation bar height, and the fourth is the fixed 255.
        int[] location = new int[4];
        location[0] = DensityUtils.dp2px(mActivity, 76f);
        location[1] = location[0];
        location[2] = DensityUtils.dp2px(mActivity, 50f) + mNavigationHeight;
        location[3] = 255;
        return location;
    }
}
