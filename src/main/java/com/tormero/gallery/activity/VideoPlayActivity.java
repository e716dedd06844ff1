/*
 * Lends this screen's TextureView surface to the shared PlaybackManager. When the texture becomes
 * available, the floating window is hidden, the display switches to this surface, and playback
 * starts if the intent asked for it. When the texture or the screen goes away, the display is
 * cleared under a type check. The video layout goes through PlayerLayoutHelper with the kept zoom,
 * reapplied after buffering ends, after a configuration change, and when the item changes (zoom
 * back to 1).
 */
package com.tormero.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.PlayerLayoutHelper;
import com.tormero.gallery.module.video.play.PlayerPreferences;
import com.tormero.gallery.module.video.play.event.BufferingEvent;
import com.tormero.gallery.module.video.play.event.ItemChangedEvent;
import com.tormero.gallery.module.video.play.floating.FloatWindowPermission;
import com.tormero.gallery.module.video.play.fragment.FragmentVideoPlayGuide1;
import com.tormero.gallery.module.video.play.player.SurfaceDisplay;
import com.tormero.gallery.module.video.play.view.PlayController;
import com.tormero.gallery.module.video.play.view.SurfaceOverlayView;
import com.tormero.gallery.module.video.play.view.VideoOverlayView;
import com.tormero.gallery.util.AppPrefs;

/**
 * Full screen player for PlaybackManager's playlist: the video is drawn on a TextureView, the
 * controls and gestures go through PlayController and its overlays. The first time it opens it
 * shows the gesture guide.
 */
public class VideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {

    private static final String EXTRA_AUTO_PLAY = "auto_play";

    private TextureView textureView;
    private View blurBgView;
    private VideoOverlayView videoOverlay;
    private PlayController controller;
    /**
     * Zoom kept from the last finished pinch; reapplied whenever the layout is recomputed.
     */
    private float zoomScale = 1f;
    private int scale;
    private boolean autoPlay;

    public static void open(Context context, boolean autoPlay) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected boolean needRegisterAppBus() {
        // Registers with the app bus so the @Subscribe handlers below receive events.
        return true;
    }

    @Override
    protected boolean autoCheckPermission() {
        return false;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // A missing extra means playback starts at once.
        autoPlay = getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, true);
        PlayerLayoutHelper.applyOrientation(this);
        textureView = findViewById(R.id.video_texture_view);
        textureView.setSurfaceTextureListener(this);
        blurBgView = findViewById(R.id.video_blur_bg);
        videoOverlay = findViewById(R.id.video_overlay);
        SurfaceOverlayView surfaceOverlay = findViewById(R.id.video_surface_overlay);
        controller = new PlayController(this, videoOverlay, surfaceOverlay);
        controller.onActivityCreated();
        videoOverlay.show(false);
        // The guide is shown on each open until closePlayGuide marks the first time as done.
        if (PlayerPreferences.getInstance().isFirstTime()) {
            showGuide(FragmentVideoPlayGuide1.create());
        }
    }

    private void showGuide(Fragment fragment) {
        // commitAllowingStateLoss lets the guide be swapped even after the activity state has been
        // saved, without throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_guide_container, fragment).commitAllowingStateLoss();
    }

    public void startPlayGuide2(Fragment fragment) {
        showGuide(fragment);
    }

    public void closePlayGuide() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.video_guide_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Marked even when no guide fragment was found, so the guide does not appear on later
        // opens.
        PlayerPreferences.getInstance().markFirstTimeDone();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** The video size mode that PlayerLayoutHelper.computeVideoSize reads (0: the video's ratio). */
    public int getScale() {
        return scale;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    /** Keeps the zoom a pinch ended with. */
    public void setZoomScale(float zoom) {
        zoomScale = zoom;
        // setZoomScale keeps the value; setSurfaceViewZoom only lays out, so zooms during a pinch
        // are not kept.
        setSurfaceViewZoom(zoom);
    }

    /** Draws the video at the zoom of a pinch in progress. */
    public void setSurfaceViewZoom(float zoom) {
        // Recomputes the layout of the TextureView and the blurred background from scale and zoom.
        PlayerLayoutHelper.layoutVideoView(this, textureView, blurBgView, scale, zoom);
    }

    /** Moves playback into the floating window; without the overlay permission it asks for that first. */
    public void showFloatingWindow() {
        if (FloatWindowPermission.hasOverlayPermission(this)) {
            PlaybackManager.getInstance().showFloatingWindow();
            // The floating window takes over playback, so this screen closes.
            finish();
        } else {
            FloatWindowPermission.showPermissionDialog(this, true);
        }
    }

    public boolean getNightMode() {
        return AppPrefs.getInstance().isNightMode();
    }

    /** The pause screen would show a native ad here; the ad service has none to show. */
    public void showNativeAds() {
    }

    @Subscribe
    public void onBuffering(BufferingEvent event) {
        // When buffering ends, the view is laid out again at the kept zoom.
        if (!event.getBuffering()) {
            setSurfaceViewZoom(zoomScale);
        }
    }

    @Subscribe
    public void onItemChanged(ItemChangedEvent event) {
        // A new item starts unzoomed.
        zoomScale = 1f;
        setSurfaceViewZoom(zoomScale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
        setSurfaceViewZoom(zoomScale);
    }

    @Override
    public void onBackPressed() {
        // If the controller dismisses an overlay, back stops there; only otherwise does the screen
        // close.
        if (controller != null && controller.dismissOverlay()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the overlay settings page that FloatWindowPermission opened.
        if (FloatWindowPermission.getPermissionGranted()) {
            // The flag is cleared first, so the floating window is tried once per return from the
            // settings page, and only if the permission is now granted.
            FloatWindowPermission.setPermissionGranted(false);
            if (FloatWindowPermission.hasOverlayPermission(this)) {
                showFloatingWindow();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on pause only while the display state has type 1; otherwise it is
        // left running.
        if (PlaybackManager.getInstance().getPlayerState().getType() == 1) {
            PlaybackManager.getInstance().stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.onActivityDestroyed();
        }
        if (PlaybackManager.getInstance().getPlayerState().getType() == 1) {
            // Under the same type check, the display is replaced with an empty one.
            PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofEmpty());
        }
        super.onDestroy();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlaybackManager.getInstance().hideFloatingWindow();
        // The floating window is hidden before a Surface wrapping this texture becomes the
        // display.
        PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofSurfaceOverlay(new Surface(surface)));
        if (autoPlay) {
            PlaybackManager.getInstance().playCurrent();
        }
        // Lays out the view at the kept zoom once the surface exists.
        setSurfaceViewZoom(zoomScale);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (PlaybackManager.getInstance().getPlayerState().getType() == 1) {
            // Keeps the overlay display but with no surface, since the texture is gone.
            PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofSurfaceOverlay(null));
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
