/*
 * Shows the second and last page of the video-play guide. Tapping its root asks the host
 * VideoPlayActivity to close the guide.
 */
package com.tormero.gallery.module.video.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.base.BaseFragment;

public class FragmentVideoPlayGuide2 extends BaseFragment {
    public static FragmentVideoPlayGuide2 create() {
        return new FragmentVideoPlayGuide2();
    }

    private void initView(View parent) {
        parent.findViewById(R.id.fragment_video_player_guide2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((VideoPlayActivity) mActivity).closePlayGuide();
                    }
                });
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_video_player_help2;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        initView(view);
    }

}
