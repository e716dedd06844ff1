/*
 * Trims a video. Two seek bars pick the start and end of a range, and VideoRangePlayer previews
 * that range on a SurfaceView. The save button hands the video, an output path beside the source
 * and the range to VideoCutter. Progress and the result come back through VideoCutListener. On
 * success the screen returns RESULT_OK with the new path under the "path" extra and closes; on
 * failure it shows a toast and stays. setRange resets the bars to the whole video whenever the
 * known duration changes.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.cut.VideoCutListener;
import com.tormero.gallery.module.video.cut.VideoCutter;
import com.tormero.gallery.module.video.cut.VideoRangePlayer;
import com.tormero.gallery.module.video.util.TimeFormatter;

import java.io.File;

/**
 * Cuts a range out of a video into a new file beside it: the range is chosen with the start and
 * end bars and played back through VideoRangePlayer; saving runs VideoCutter and returns
 * RESULT_OK with the new file's path as data.
 */
public class VideoCutActivity extends BaseActivity implements View.OnClickListener, VideoRangePlayer.PlayerListener,
        VideoCutListener, SurfaceHolder.Callback {

    private static final String VIDEO = "video_entity";

    private ImageEntity video;
    /**
     * Both helpers live as long as the activity and are released in onDestroy.
     */
    private final VideoRangePlayer player = new VideoRangePlayer();
    private final VideoCutter cutter = new VideoCutter();
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView timeView;
    private TextView playView;
    private ProgressBar progressBar;

    public static void open(Activity activity, ImageEntity video, int requestCode) {
        Intent intent = new Intent(activity, VideoCutActivity.class);
        intent.putExtra(VIDEO, video);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Read before the layout is set, so a missing video closes the screen before any views are
        // built; returning true replaces the base class's decision.
        video = getIntent().getParcelableExtra(VIDEO);
        if (video == null) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        com.tormero.gallery.view.CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.gallery_cut_title);
        SurfaceView surfaceView = findViewById(R.id.video_cut_surface);
        surfaceView.getHolder().addCallback(this);
        timeView = findViewById(R.id.video_cut_time);
        playView = findViewById(R.id.video_cut_play);
        playView.setOnClickListener(this);
        findViewById(R.id.video_cut_save).setOnClickListener(this);
        progressBar = findViewById(R.id.video_cut_progress);
        startBar = findViewById(R.id.video_cut_start);
        endBar = findViewById(R.id.video_cut_end);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes not made by the user, including the clamping below and setRange, are
                // ignored here.
                if (!fromUser) {
                    return;
                }
                // Keeps start at or before end by snapping the dragged bar to the other one; e.g.
                // with end at 5000, a start dragged to 6000 becomes 5000.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    startBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                }
                // After each user change, the player gets the end position as its duration and the
                // start as its start position.
                player.setDuration(endBar.getProgress());
                player.setStartPosition(startBar.getProgress());
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        player.setListener(this);
        player.prepare(video);
        // Starts from the duration stored on the entity; onPlayerPrepared replaces it if the
        // player finds a different one.
        setRange((int) video.getDuration());
    }

    /**
     * Gives both bars the same maximum and selects the whole video, dropping any range the user
     * had chosen.
     */
    private void setRange(int duration) {
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(duration);
        showRange();
    }

    private void showRange() {
        timeView.setText(TimeFormatter.format(startBar.getProgress()) + " - " + TimeFormatter.format(endBar.getProgress()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_cut_play) {
            player.togglePlayPause();
        } else if (v.getId() == R.id.video_cut_save) {
            // Ignores the tap while a cut is running, checked through the class rather than this
            // cutter, or when the range is empty.
            if (VideoCutter.isRunning() || endBar.getProgress() <= startBar.getProgress()) {
                return;
            }
            // Playback is paused and the progress bar restarts at 0 before the cut begins.
            player.pause();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            cutter.start(video, buildOutputPath(), startBar.getProgress(), endBar.getProgress(), this);
        }
    }

    private String buildOutputPath() {
        File source = new File(video.getPath());
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        // Always writes .mp4 in the source's folder; e.g. /dcim/clip.avi becomes
        // /dcim/clip_<current millis>.mp4, so cuts made at different times get different names.
        return new File(source.getParentFile(), title + "_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    @Override
    public void onPlayerPrepared(@NonNull ImageEntity videoItem) {
        // Only a positive duration that differs from the bars' maximum resets the range.
        if (videoItem.getDuration() > 0 && videoItem.getDuration() != endBar.getMax()) {
            setRange((int) videoItem.getDuration());
        }
    }

    @Override
    public void onPlayerProgressChanged(int position) {
        // During playback the label shows the position against the range end, replacing the
        // start-end text until a bar moves again.
        timeView.setText(TimeFormatter.format(position) + " / " + TimeFormatter.format(endBar.getProgress()));
    }

    @Override
    public void onPlayerStateChanged(boolean playing) {
        playView.setText(playing ? R.string.gallery_pause : R.string.gallery_play);
    }

    @Override
    public void onVideoCutProgress(float progress) {
        // Fraction to percent, e.g. 0.42 becomes 42.
        progressBar.setProgress((int) (progress * 100));
    }

    @Override
    public void onVideoCutComplete(String outputPath) {
        progressBar.setVisibility(View.GONE);
        // A null path means the cut failed. The progress bar is already hidden and the screen
        // stays open.
        if (outputPath == null) {
            ToastUtils.showShort(this, R.string.video_cut_error);
            return;
        }
        ToastUtils.showShort(this, getString(R.string.video_save_to) + " " + outputPath);
        Intent data = new Intent();
        // The caller reads the new file's path from the "path" extra.
        data.putExtra("path", outputPath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The player is given the surface only while it exists; surfaceDestroyed takes it away
        // again.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    protected void onPause() {
        // Pauses playback when the screen leaves the foreground.
        player.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels any cut in progress before releasing the player.
        cutter.cancel();
        player.release();
        super.onDestroy();
    }
}
