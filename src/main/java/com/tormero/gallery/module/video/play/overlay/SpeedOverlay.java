/*
 * Playback speed panel that keeps speed as a whole percentage from 25 to 400. The seek bar, the
 * preset labels and the plus, minus and reset buttons all set mSpeed, pass mSpeed / 100 to
 * PlaybackManager.setBrightness, and refresh the bar and the label. A tap on the outside area
 * closes the panel. The root consumes touches, and the bottom row's margins are reapplied on each
 * configuration change to suit the orientation.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.ScreenSizeHelper;
import com.tormero.gallery.module.video.play.view.SeekBar;

public class SpeedOverlay extends BaseOverlay implements View.OnClickListener, SeekBar.SeekBarChangeListener {

    private static final int SPEED_MIN = 25;
    private static final int SPEED_MAX = 400;
    private ImageView bar1;
    private ImageView bar2;
    private ImageView bar3;

    private LinearLayout bottomLayout;

    private SeekBar mSeekbar;
    private TextView mTextViewSpeed;

    /**
     * Speed in percent, where 100 is normal. createRootView replaces it with the value read from
     * PlaybackManager.
     */
    private int mSpeed = 100;

    public SpeedOverlay(VideoPlayActivity activity) {
        super(activity);

    }

    @Override
    protected View createRootView() {
        View root = mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_speed, null);
        mSeekbar = (SeekBar) root.findViewById(R.id.speed_seekbar);
        bar1 = root.findViewById(R.id.image_bar1);
        bar2 = root.findViewById(R.id.image_bar2);
        bar3 = root.findViewById(R.id.image_bar3);
        mSeekbar.setOnSeekBarChangeListener(this);
        // Reads the stored factor from PlaybackManager.getBrightness, so 1.5 becomes 150, which is
        // seek bar progress 125.
        mSpeed = (int) (PlaybackManager.getInstance().getBrightness() * 100.0F);
        mSeekbar.setProgress(getSeekbarProgressBySpeed(mSpeed));
        mTextViewSpeed = (TextView) root.findViewById(R.id.tv_curr_sp);
        mTextViewSpeed.setText(getSpeedText(mSpeed));
        root.findViewById(R.id.tv_speed1).setOnClickListener(this);
        root.findViewById(R.id.tv_speed2).setOnClickListener(this);
        root.findViewById(R.id.tv_speed3).setOnClickListener(this);
        root.findViewById(R.id.tv_speed4).setOnClickListener(this);
        root.findViewById(R.id.tv_speed5).setOnClickListener(this);
        root.findViewById(R.id.image_speed_add).setOnClickListener(this);
        root.findViewById(R.id.image_speed_sub).setOnClickListener(this);
        root.findViewById(R.id.image_speed_reset).setOnClickListener(this);
        bottomLayout = root.findViewById(R.id.layout_speed_overlay);
        View speedOverlayOutside = root.findViewById(R.id.speed_overlay_outside);
        speedOverlayOutside.setOnClickListener(this);
        setBottomLayout(bottomLayout);
        return root;
    }

    /**
     * Seek bar progress is offset by SPEED_MIN, so 25% maps to 0 and 400% maps to 375.
     */
    public int getSeekbarProgressBySpeed(int speed){
        return  speed - SPEED_MIN;
    }

    /**
     * Speed as a factor with a leading space: 150 gives " 1.5" and 25 gives " 0.25".
     */
    public String getSpeedText(int speed){
        return  " "+ speed/100f;
    }

    @Override
    protected boolean interceptTouchEvent() {
        return true;
    }

    /**
     * The one path the button handlers use to apply a new speed to PlaybackManager, the seek bar
     * and the label.
     */
    public void mSpeedChanged(int speed){
        mSpeed = speed;
        PlaybackManager.getInstance().setBrightness(mSpeed / 100f);
        mSeekbar.setProgress(getSeekbarProgressBySpeed(mSpeed));
        mTextViewSpeed.setText(getSpeedText(mSpeed));
    }

    /**
     * Plus and minus step by 5 and stop at 400 and 25. The preset labels select 25, 100, 200, 300
     * and 400, and reset selects 100. Taps on any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int speed;
        if (v.getId() == R.id.image_speed_add) {
            speed = Math.min(mSpeed + 5, SPEED_MAX);
            mSpeed = speed;
        } else if (v.getId() == R.id.image_speed_sub) {
            speed = Math.max(mSpeed - 5, SPEED_MIN);
            mSpeed = speed;
        } else if (v.getId() == R.id.tv_speed1) {
            mSpeedChanged(25);
            return;
        } else if (v.getId() == R.id.image_speed_reset || v.getId() == R.id.tv_speed2) {
            speed = 100;
        } else if (v.getId() == R.id.tv_speed3) {
            speed = 200;
        } else if (v.getId() == R.id.tv_speed4) {
            speed = 300;
        } else if (v.getId() == R.id.tv_speed5) {
            mSpeedChanged(400);
            return;
        } else if (v.getId() == R.id.speed_overlay_outside) {
            detachFromWindow();
            return;
        } else {
            return;
        }
        mSpeedChanged(speed);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomLayout != null) {
            setBottomLayout(bottomLayout);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user change the speed. Progress set from code only refreshes the tick
        // marks below.
        if (fromUser) {
            mSpeed = progress+SPEED_MIN;
            PlaybackManager.getInstance().setBrightness(mSpeed / 100f);
            mTextViewSpeed.setText(getSpeedText(mSpeed));
        }
        // hide the tick mark that the current speed is close to
        int seekProgress = progress+SPEED_MIN;
        // Each tick is hidden while the speed lies in an open range around it, such as 191 to 214
        // for bar2. So at 205%, bar2 is hidden and bar1 and bar3 are shown.
        if (seekProgress>190 && seekProgress<215){
            bar2.setImageAlpha(0);
        }else {
            bar2.setImageAlpha(255);
        }
        if (seekProgress>286 && seekProgress<310){
            bar3.setImageAlpha(0);
        }else {
            bar3.setImageAlpha(255);
        }
        if (seekProgress>90 && seekProgress<115){
            bar1.setImageAlpha(0);
        }else {
            bar1.setImageAlpha(255);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * In portrait, the bottom margin is the status bar height and the sides are 10dp. In
     * landscape, the bottom is 8dp and each side is a sixth of the screen's long side, e.g. 320px
     * on a 1920px long side. The layout's params must be LinearLayout.LayoutParams for the cast.
     */
    public void setBottomLayout(LinearLayout layout) {
        boolean isPortrait = (
                mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.bottomMargin = isPortrait ? ScreenSizeHelper.getStatusBarHeight(mActivity) : DensityUtils.dpToPx(mActivity, 8.0F);
        layoutParams.leftMargin = isPortrait ? DensityUtils.dpToPx(mActivity, 10.0F) : ScreenUtils.getLongSide(mActivity) / 6;
        layoutParams.rightMargin = isPortrait ? DensityUtils.dpToPx(mActivity, 10.0F) : ScreenUtils.getLongSide(mActivity) / 6;
        layout.setLayoutParams(layoutParams);
    }
}
