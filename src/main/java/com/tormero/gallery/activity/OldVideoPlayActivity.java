/*
 * Plays one video full screen, taken from a parcelable ImageEntity extra that openVideo puts on
 * the intent. The intent is checked before any views are bound, and the screen finishes if the
 * extra is missing. An orientation requested through an extra is applied at the same time.
 * bindView shows the file name as the title and plays the entity's path as a Uri through a
 * VideoController. That controller closes the activity when playback ends and shows or hides the
 * title bar through this activity's hide and show callbacks. Pause and resume are forwarded to the
 * controller.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.FileUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.MyController;
import com.tormero.gallery.module.video.VideoController;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.HideOrShowListener {
    /**
     * Extra key shared by openVideo, which writes the entity, and interceptBeforeSetContentView,
     * which reads it.
     */
    public static String IMAGE = "imageEntity";
    private ImageEntity mImageEntity;
    private LinearLayout mTitleLayout;
    private VideoController mVideoController;

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    public boolean needChangeNavigationBarColor() {
        return false;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return true;
        }
        mImageEntity = intent.getParcelableExtra(IMAGE);
        if (mImageEntity == null) {
            finish();
            return true;
        }
        // The orientation is applied only when the extra is present and differs from the current
        // request, which avoids a needless setRequestedOrientation call.
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            final int orientation = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (orientation != getRequestedOrientation()) {
                setRequestedOrientation(orientation);
            }
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    public static void openVideo(Activity activity, ImageEntity entity) {
        Intent intent = new Intent(activity, OldVideoPlayActivity.class);
        intent.putExtra(IMAGE, entity);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play_old;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        View surfaceView = findViewById(R.id.root_layout);

        TextView textView = findViewById(R.id.title_play);
        textView.setText(FileUtils.getFileName(mImageEntity.getPath()));

        findViewById(R.id.surface_layout).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        // The controller is bound to the root layout; when playback finishes the activity closes,
        // and errors are left to the base handling.
        mVideoController = new VideoController(surfaceView, this, Uri.parse(mImageEntity.getPath())) {
            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return super.onError(mp, what, extra);
            }
        };

        // The title bar starts invisible and appears only when the controller calls show().
        mVideoController.init().setHideOrShowListener(this);
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setVisibility(View.INVISIBLE);
        // The navigation bar is painted black here, since needChangeNavigationBarColor returns
        // false.
        changeNavigationBarColor(Color.BLACK, false);
    }

    @Override
    public void onPause() {
        // Playback is paused before the base onPause runs, and resumed in onResume before the base
        // class resumes.
        mVideoController.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mVideoController.resume();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void hide() {
        mTitleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        mTitleLayout.setVisibility(View.VISIBLE);
    }
}
