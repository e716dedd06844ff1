/*
 * Turns touch gestures from the surface view and actions from the playback screen into changes on
 * a set of pop-up overlays, the activity's zoom and the shared PlaybackManager. Horizontal drags
 * build up a pending seek position and ask VideoBitmapLoader for a preview frame, which comes back
 * through onVideoBitmapLoaded. Vertical drags go to the brightness and volume overlays, and taps
 * toggle play or pause. The drag state lives in seekPosition, seeking and scrollAccumulator;
 * resetSeek clears it, and onPause writes the pending position to PlaybackManager. The activity's
 * create and destroy callbacks are passed on to five of the overlays.
 */
package com.tormero.gallery.module.video.play.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import androidx.core.math.MathUtils;

import com.lb.library.ContextUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.loader.VideoBitmapLoader;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.PlayerLayoutHelper;
import com.tormero.gallery.module.video.play.overlay.BrightnessOverlay;
import com.tormero.gallery.module.video.play.overlay.CaptureOverlay;
import com.tormero.gallery.module.video.play.overlay.FrameOverlay;
import com.tormero.gallery.module.video.play.overlay.SpeedOverlay;
import com.tormero.gallery.module.video.play.overlay.VolumeOverlay;

public class PlayController implements VideoBitmapLoader.Listener, SurfaceOverlayView.OnSurfaceTouchListener {

    private final VideoPlayActivity activity;

    private final CaptureOverlay captureOverlay;

    /**
     * Holds a BrightnessOverlay; setVolume and adjustVolumeBy reach it through its brightness
     * methods.
     */
    private final BrightnessOverlay volumeOverlay;

    private final FrameOverlay seekOverlay;

    private final SpeedOverlay speedOverlay;

    /**
     * Holds a VolumeOverlay; toggleBrightnessOverlay reaches it through adjustVolume.
     */
    private final VolumeOverlay brightnessOverlay;

    private final VideoOverlayView videoOverlay;
    private final SurfaceOverlayView surfaceOverlay;
    private final ZoomOverlay zoomOverlay;
    private final VideoBitmapLoader bitmapLoader;

    /**
     * Mirrors the lock state last pushed to both overlay views by setLocked.
     */
    private boolean locked;

    /**
     * The value -1 means no drag seek is pending; resetSeek sets it, and onSurfaceScroll reseeds
     * from PlaybackManager when it sees -1.
     */
    private int seekPosition;

    /**
     * Set once a horizontal drag has produced a seek; onPause uses it to decide whether to re-show
     * the controls.
     */
    private boolean seeking = false;

    /**
     * Sums vertical scroll progress on the direction-1 side until it crosses the 0.1 step
     * threshold.
     */
    private float scrollAccumulator = 0f;

    public PlayController(VideoPlayActivity activity, VideoOverlayView videoOverlay,
                          SurfaceOverlayView surfaceOverlay) {
        this.activity = activity;

        this.videoOverlay = videoOverlay;
        videoOverlay.setController(this);

        bitmapLoader = new VideoBitmapLoader();
        bitmapLoader.setListener(this);

        this.volumeOverlay = new BrightnessOverlay(activity);
        this.brightnessOverlay = new VolumeOverlay(activity);
        this.seekOverlay = new FrameOverlay(activity);
        this.surfaceOverlay = surfaceOverlay;
        surfaceOverlay.setOnSurfaceTouchListener(this);
        this.captureOverlay = new CaptureOverlay(activity);
        this.speedOverlay = new SpeedOverlay(activity);
        this.zoomOverlay = new ZoomOverlay(activity);

        // Pushes the unlocked state to both views at start without showing a toast.
        setLocked(false, false);
    }

    /**
     * Clears all drag state so the next horizontal drag starts again from the player's position.
     */
    @Override
    public void resetSeek() {
        this.seekPosition = -1;
        this.seeking = false;
        this.scrollAccumulator = 0;
    }

    @Override
    public void applyZoom(float zoom) {
        activity.setZoomScale(clampZoomScale(zoom));
    }

    public void setRatio(int ratio, boolean fromUser) {
        videoOverlay.setRatioView(ratio, fromUser);
    }

    /**
     * The activity passed in, not the field, is handed to the overlay.
     */
    public void setVolume(Activity activity, float volume) {
        volumeOverlay.applyBrightness(activity, volume);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        speedOverlay.onConfigurationChanged(newConfig);
        captureOverlay.onConfigurationChanged(newConfig);
        volumeOverlay.onConfigurationChanged(newConfig);
        seekOverlay.onConfigurationChanged(newConfig);
        brightnessOverlay.onConfigurationChanged(newConfig);
    }

    public void captureFrame(ImageEntity item) {
        if (item != null) {
            videoOverlay.dismiss(true);

            // A zero width or height means no video size is known yet, so no frame can be
            // captured.
            float[] size = PlayerLayoutHelper.computeVideoSize(activity, activity.getScale());
            if ((size[0] == 0) || (size[1] == 0)) {
                ToastUtils.showShort(activity, R.string.video_cut_error);
                return;
            }

            // Reads the current TextureView frame scaled to the computed video size.
            Bitmap bitmap = activity.getTextureView().getBitmap((int) size[0], (int) size[1]);

            captureOverlay.setBitmap(bitmap);
        }
    }

    /**
     * The seek overlay is attached even when item is null; only the progress and preview need an
     * item.
     */
    public void seekTo(ImageEntity item, int position) {
        seekOverlay.attachToWindow();

        if (item != null) {
            // Keeps the preview inside the clip, for example -500 becomes 0 and a value past the
            // duration becomes the duration.
            int seek = MathUtils.clamp(position, 0,
                    (int) item.getDuration());

            seekOverlay.updateProgress(item, seek);

            // Request code 11 is the only code onVideoBitmapLoaded acts on.
            bitmapLoader.loadBitmap(11, item, seek);
        }
    }

    @Override
    public void onVideoBitmapLoaded(int what, ImageEntity item, Bitmap bitmap) {
        // Ignores loads made for any other request code.
        if (what == 11) {
            seekOverlay.showFrame(bitmap);
        }
    }

    @Override
    public void onSurfaceSingleTap(SurfaceOverlayView v) {
        toggleControls();
    }

    @Override
    public void onSurfaceZoom(SurfaceOverlayView v, float scale) {
        // Both calls clamp against the activity's zoom as it stands at that moment.
        activity.setSurfaceViewZoom(clampZoomScale(scale));

        zoomOverlay.showZoomScale(clampZoomScale(scale));
    }

    /**
     * Pauses if playing and plays otherwise; the tap count is not used.
     */
    @Override
    public void onSurfaceTap(SurfaceOverlayView v, int count) {
        if (PlaybackManager.getInstance().isPlaying()) {
            PlaybackManager.getInstance().stopPlayback();

            activity.showNativeAds();
        } else {
            PlaybackManager.getInstance().playCurrent();
        }
    }

    @Override
    public void onSurfaceScroll(SurfaceOverlayView v, int direction, float progress) {
        // Direction 2 is the horizontal seek drag, 0 goes to the volumeOverlay field and 1 to the
        // brightnessOverlay field.
        if (direction == 2) {
            // Flipping the sign keeps a drag in the reading direction moving forward in
            // right-to-left layouts.
            if (ContextUtil.isRtlLayout(activity)) {
                progress = -progress;
            }

            ImageEntity item = videoOverlay.getMediaItem();
            if (item != null) {
                if (seekPosition == -1) {
                    seekPosition = PlaybackManager.getInstance().getPlayMode();
                }

                // A full drag covers 120 seconds' worth of units in landscape and 60 in portrait:
                // a progress of 0.5 in landscape adds 0.5 × 120 × 1000 = 60000.
                float size = ScreenUtils.isLandscapeContext(activity) ? 120.0f : 60.0f;

                // The sum is clamped to [0, duration], so repeated drags never run past either end
                // of the clip.
                seekPosition = (int) MathUtils.clamp((int) (seekPosition + progress * size * 1000.f), 0L,
                        item.getDuration());

                seekTo(item, seekPosition);

                seeking = true;
            }
        } else if (direction == 0) {
            adjustVolumeBy(progress);
        } else if (direction == 1) {
            // Small moves add up, for example three scrolls of 0.04 reach 0.12, fire one step
            // upward and reset to zero.
            scrollAccumulator += progress;
            float abs = Math.abs(scrollAccumulator);
            if (abs >= 0.1f) {
                toggleBrightnessOverlay(scrollAccumulator > 0);

                scrollAccumulator = 0f;
            }
        }
    }

    public  void showToast(String text) {
        zoomOverlay.showText(text);
    }

    /**
     * Attaching shows only the seek overlay, while detaching hides the seek overlay and both
     * adjustment overlays.
     */
    public void setControlsAttached(boolean attach) {
        if (attach) {
            seekOverlay.attachToWindow();
        } else {
            brightnessOverlay.detachFromWindow();
            seekOverlay.detachFromWindow();
            volumeOverlay.detachFromWindow();
        }
    }

    /**
     * The toast text comes from the new state, so it must be shown before or after the state
     * change, not instead of it.
     */
    public void setLocked(boolean locked, boolean showToast) {
        if (showToast) {
            ToastUtils.showShort(activity, locked ? R.string.play_lock : R.string.play_unlock);
        }

        this.locked = locked;

        videoOverlay.setLocked(locked);

        surfaceOverlay.setLocked(locked);
    }

    /**
     * Commits any pending drag position to PlaybackManager before hiding the seek and brightness
     * overlays.
     */
    @Override
    public void onPause() {
        if (seekPosition != -1) {
            PlaybackManager.getInstance().setPlayMode(seekPosition);
        }

        if (seekOverlay != null) {
            seekOverlay.detachFromWindow();
        }

        if (volumeOverlay != null) {
            volumeOverlay.detachFromWindow();
        }

        // After a drag seek, visible controls are shown again through show(false).
        if (seeking && videoOverlay != null && videoOverlay.getVisibility() == View.VISIBLE) {
            videoOverlay.show(false);
        }
    }

    public void adjustVolumeBy(float progress) {
        // Hides visible controls and cancels their pending task so they do not cover the
        // adjustment overlay.
        if (videoOverlay.getVisibility() == View.VISIBLE) {
            videoOverlay.removeTask();
            videoOverlay.dismiss(false);
        }

        volumeOverlay.adjustBrightness(progress);
    }

    public void showMessage(String message) {
        zoomOverlay.showText(message);
    }

    public void toggleBrightnessOverlay(boolean increase) {
        if (videoOverlay.getVisibility() == View.VISIBLE) {
            videoOverlay.removeTask();
            videoOverlay.dismiss(false);
        }

        brightnessOverlay.adjustVolume(increase);
    }

    /**
     * Multiplies the activity's current zoom by the gesture scale and limits it to [0.25, 8]; for
     * example, 2 × 5 = 10 becomes 8 and 0.5 × 0.25 = 0.125 becomes 0.25.
     */
    public float clampZoomScale(float scale) {
        float zoomScaleWrapper = activity.getZoomScale();
        return Math.min(Math.max(zoomScaleWrapper * scale, 0.25f), 8f);
    }

    public void toggleControls() {
        videoOverlay.toggle();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Hides the controls and calls setSystemUiMode(true) before attaching the speed overlay.
     */
    public void showSpeedControl() {
        videoOverlay.dismiss(false);

        videoOverlay.removeTask();

        PlayerLayoutHelper.setSystemUiMode(activity, true);

        speedOverlay.attachToWindow();
    }

    public void resumePlayback() {
        videoOverlay.dismiss(false);

        videoOverlay.removeTask();

        PlayerLayoutHelper.setSystemUiMode(activity, true);
    }

    /**
     * Closes at most one overlay per call, the speed overlay first, and returns whether one was
     * closed.
     */
    public boolean dismissOverlay() {
        if (speedOverlay.isAttached()) {
            speedOverlay.detachFromWindow();
            return true;
        }

        if (captureOverlay.isAttached()) {
            captureOverlay.detachFromWindow();
            return true;
        }

        return false;
    }

    public void onActivityCreated() {
        speedOverlay.onActivityCreated();
        captureOverlay.onActivityCreated();

        volumeOverlay.onActivityCreated();
        seekOverlay.onActivityCreated();
        brightnessOverlay.onActivityCreated();
    }

    public void onActivityDestroyed() {
        speedOverlay.onActivityDestroyed();
        captureOverlay.onActivityDestroyed();

        volumeOverlay.onActivityDestroyed();
        seekOverlay.onActivityDestroyed();
        brightnessOverlay.onActivityDestroyed();
    }
}
