/*
 * init creates a VideoView at index 0 of the root, behind its other children, and registers this
 * object for prepare, completion and error. It then starts loading the URI, and playback begins
 * only in onPrepared. pause and resume do nothing until init has run. Between them they save and
 * restore the playback position.
 */
package com.tormero.gallery.module.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays one video in a VideoView placed in the given root view, with MyController as its
 * controls (a tap on the video shows or hides them). Subclasses hear when it ends or fails.
 */
public class VideoController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private final View root;
    /**
     * Root must be a ViewGroup, because init casts it before adding the VideoView.
     */
    private final Activity activity;
    private final Uri uri;
    private VideoView videoView;
    private MyController controller;
    /**
     * Milliseconds saved by pause. It stays 0 until the first pause, so a resume before any pause
     * seeks to the start.
     */
    private int position;

    public VideoController(View root, Activity activity, Uri uri) {
        this.root = root;
        this.activity = activity;
        this.uri = uri;
    }

    public MyController init() {
        videoView = new VideoView(activity);
        ((ViewGroup) root).addView(videoView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        controller = new MyController(activity);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    controller.toggle();
                }
                // Returning true consumes every touch, so only ACTION_UP toggles the controls and
                // the VideoView's own touch handling never runs.
                return true;
            }
        });
        videoView.setVideoURI(uri);
        return controller;
    }

    public void pause() {
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // show() with no timeout reaches the overridden show(int), so MyController's listener
        // hears about it.
        videoView.start();
        controller.show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onFinish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onFinish();
        // Returning true marks the error as handled, so the VideoView shows no error dialog and
        // does not call onCompletion. That keeps onFinish from running twice.
        return true;
    }

    /** The video ended (or could not play). */
    public void onFinish() {
    }
}
