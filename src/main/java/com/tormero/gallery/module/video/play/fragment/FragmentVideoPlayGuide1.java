/*
 * Shows the first page of the video-play guide. Tapping its root asks the host VideoPlayActivity
 * to open the second page. The margins of the progress and volume help areas are set by
 * orientation, once at bind time and again on each configuration change.
 */
package com.tormero.gallery.module.video.play.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.base.BaseFragment;

public class FragmentVideoPlayGuide1 extends BaseFragment {
    private LinearLayout helpProgressView;
    private FrameLayout helpVolumeViewParent;

    public static FragmentVideoPlayGuide1 create() {
        return new FragmentVideoPlayGuide1();
    }

    private void initView(View parent) {

        parent.findViewById(R.id.fragment_video_player_guide1)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((VideoPlayActivity) mActivity).startPlayGuide2(FragmentVideoPlayGuide2 .create());
                }
            });
        helpProgressView = (LinearLayout) parent.findViewById(R.id.help_progress_layout);
        helpVolumeViewParent = (FrameLayout) parent.findViewById(R.id.help_volume_layout_parent);
        setViewState(getResources().getConfiguration());
    }

    private void setViewState(Configuration newConfig) {
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) this.helpProgressView.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.helpVolumeViewParent.getLayoutParams();
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. In portrait the progress help sits
        // 100dp down and the volume help gets 60dp sides and a 100dp bottom margin. Any other
        // orientation clears the progress margins and gives the volume help 120dp sides with no
        // bottom margin.
        if (newConfig.orientation == 1) {
            lp1.setMargins(0, DensityUtils.dp2px(this.mActivity, 100.0f), 0, 0);
            lp2.setMargins(DensityUtils.dp2px(this.mActivity, 60.0f), 0, DensityUtils.dp2px(this.mActivity, 60.0f), DensityUtils.dp2px(this.mActivity, 100.0f));
        } else {
            lp1.setMargins(0, 0, 0, 0);
            lp2.setMargins(DensityUtils.dp2px(this.mActivity, 120.0f), 0, DensityUtils.dp2px(this.mActivity, 120.0f), DensityUtils.dp2px(this.mActivity, 0.0f));
        }
        // The changed params are set back on the views so they lay out again.
        this.helpProgressView.setLayoutParams(lp1);
        this.helpVolumeViewParent.setLayoutParams(lp2);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_video_player_help1;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The margins follow the current configuration read from resources, not the newConfig
        // argument.
        setViewState(getResources().getConfiguration());
    }
}
