/*
 * Bottom overlay shown while a video records. It inflates a layout holding a time label and fades
 * in over 300 ms. Each updateProgress call writes the elapsed time as hh:mm:ss and passes the
 * progress fraction to the shutter button. getTakeButtonLocation supplies the button's target
 * size, bottom margin and alpha as an int[4].
 */
package com.tormero.camera.activity.camera.bottom;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lb.library.DisplayUtil;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.TakenButton;

public class RecordingOverlay extends BaseBottomOverlay {
    public RecordingOverlay(BaseActivity context, BottomOverlayManager manager, TakenButton takenButton) {
        super(context, manager, takenButton);
    }

    @Override
    protected View createRootView() {
        // mRecordTime is found only here, so it stays null until the root view is built;
        // updateProgress checks for that.
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_bottom_overlay_record, null);
        mRecordTime = view.findViewById(R.id.record_time);
        return view;
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_VIDEO_RECORD;
    }

    @Override
    protected Animation getInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    protected Animation getOutAnimation() {
        return null;
    }

    @Override
    public boolean canStayStackWhenBack() {
        return false;
    }

    @Override
    public boolean canBack() {
        return false;
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
        // Only views tagged "recordText" are recolored, and the color depends on whether the style
        // reports the bottom area as visible.
        if ("recordText".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(style.getTextColor(style.isBottomVisible()));
        }
    }

    @Override
    public int[] getTakeButtonLocation() {
        // Order is width, height, bottom margin, alpha (0..255), matching what
        // TakenButtonAnimation.animateToLocation takes: a 76dp square raised 50dp above the
        // navigation bar height, fully opaque.
        int[] out = new int[4];
        out[0] = DisplayUtil.dp2px(mActivity, 76);
        out[1] = out[0];
        out[2] = mNavigationHeight + DisplayUtil.dp2px(mActivity, 50);
        out[3] = 255;
        return out;
    }

    private TextView mRecordTime;

    // 更新录制进度
    public void updateProgress(long pMillis, float pProgress) {
        if (mRecordTime != null) {
            mRecordTime.setText(formatElapsed(pMillis));
        }

        if (mTakeButton != null) {
            mTakeButton.setProgress(pProgress);
        }
    }

    private String formatElapsed(long millis) {
        // Example: 3725000 ms gives 3725 s, 62 min and 1 h; after the modulo steps minute is 2 and
        // second is 5, so the result is "01:02:05". Hours are not capped, so 100 h or more prints
        // three digits.
        long second = millis / 1000;
        long minute = second / 60;
        long hour = minute / 60;
        minute = minute % 60;
        second = second % 60;
        StringBuilder sb = new StringBuilder();
        if(hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");

        if(minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");

        if(second < 10) {
            sb.append("0");
        }
        sb.append(second);

        return sb.toString();
    }
}
