/*
 * Keeps one app-wide video playlist and a current index, and drives a single PlayerController that
 * reports back to this class through the PlayerCallback methods. Playback commands (load, play,
 * pause, step, complete) go to that controller. Each player callback is forwarded to UI listeners
 * as an event on MainThreadBus. setPlaylist must run before the other calls have entries to act
 * on; with an empty list the current entity is a blank placeholder. The methods that touch the
 * list, apart from setPlaylist, do not switch threads themselves. A lazily created floating window
 * is also shown and released from here.
 */
package com.tormero.gallery.module.video.play;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.FileUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.play.event.BufferingEvent;
import com.tormero.gallery.module.video.play.event.ItemChangedEvent;
import com.tormero.gallery.module.video.play.event.MediaDisplayEvent;
import com.tormero.gallery.module.video.play.event.PlayStateEvent;
import com.tormero.gallery.module.video.play.event.ProgressEvent;
import com.tormero.gallery.module.video.play.event.RateEvent;
import com.tormero.gallery.module.video.play.event.ResetEvent;
import com.tormero.gallery.module.video.play.event.ValueEvent;
import com.tormero.gallery.module.video.play.floating.FloatingVideoController;
import com.tormero.gallery.module.video.play.player.ErrorState;
import com.tormero.gallery.module.video.play.player.PlayerCallback;
import com.tormero.gallery.module.video.play.player.PlayerController;
import com.tormero.gallery.module.video.play.player.PlayerDisplay;
import com.tormero.gallery.module.video.play.player.SurfaceDisplay;

import java.util.ArrayList;
import java.util.List;

public class PlaybackManager implements PlayerCallback {

    private static PlaybackManager instance;

    private final Context context;
    private final PlayerController playerCore;
    private final List<ImageEntity> playlist;
    private int currentIndex;
    /**
     * Runs playCurrent when executed; stopPlayback removes it from MainThreadRunner so a pending
     * run cannot restart playback after a pause.
     */
    private final Runnable hideRunnable;
    private FloatingVideoController floatingWindow;

    /**
     * Registers this object as the controller's callback and keeps the application context, so the
     * singleton never holds an activity.
     */
    private PlaybackManager() {
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                playCurrent();
            }
        };
        playlist = new ArrayList<>();
        playerCore = new PlayerController();
        playerCore.setCallback(this);
        context = ActivityTracker.getInstance().getApplication();
    }

    /**
     * The second check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static PlaybackManager getInstance() {
        PlaybackManager local = instance;
        if (local == null) {
            synchronized (PlaybackManager.class) {
                local = instance;
                if (local == null) {
                    local = new PlaybackManager();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * Passes the value to the player's setVolume and posts a RateEvent carrying it; getBrightness
     * reads the same player value back.
     */
    public void setBrightness(float value) {
        playerCore.setVolume(value);
        MainThreadBus.getInstance().post(RateEvent.of(value));
    }

    public void setPlayMode(int mode) {
        playerCore.seekTo(mode);
    }

    @Override
    public void onError(ErrorState errorState) {
        ImageEntity current = getCurrentEntity();
        // Names the failing file in the toast; with an empty playlist the path is empty.
        ToastUtils.showShort(context, context.getString(R.string.invalid_file, FileUtils.getFileName(current.getPath())));
        // For what == 1, the extra codes -19 and -38 return early and leave the player unreleased.
        // Integer.MIN_VALUE sets the controller's ready flag before the release.
        if (errorState.getWhat() == 1) {
            int framework = errorState.getExtra();
            if (framework == -19 || framework == -38) {
                return;
            }
            if (errorState.getExtra() == Integer.MIN_VALUE) {
                playerCore.ready = true;
            }
        }
        playerCore.release();
    }

    public void setPlayerState(PlayerDisplay playerState) {
        playerCore.setDisplay(playerState);
        MainThreadBus.getInstance().post(MediaDisplayEvent.of(playerState));
    }

    @Override
    public void onBufferUpdate(ValueEvent event) {
        MainThreadBus.getInstance().post(event);
    }

    @Override
    public void onProgress(ProgressEvent options) {
        MainThreadBus.getInstance().post(options);
    }

    /**
     * Copies the entries into the internal list, so later edits to the caller's list have no
     * effect. indexOf yields -1 when preferredEntity is absent, and getCurrentEntity then falls
     * back to 0. Off the main thread, the entries are copied and the call is reposted, which sets
     * list and index, does the loading and posts the event.
     */
    public void setPlaylist(List<ImageEntity> playlist, ImageEntity preferredEntity, int state) {
        if (isMainThread()) {
            this.playlist.clear();
            this.playlist.addAll(playlist);
            currentIndex = playlist.indexOf(preferredEntity);
            // A non-empty list replaces a display of type 4 with an empty SurfaceDisplay before
            // loading.
            if (!playlist.isEmpty() && getInstance().getPlayerState().getType() == 4) {
                setPlayerState(SurfaceDisplay.ofEmpty());
            }
            // getCurrentEntity resolves the index after it is set, so an absent preferredEntity
            // loads the first entry.
            playerCore.load(getCurrentEntity(), state);
            postPlaylistChanged();
        } else {
            final List<ImageEntity> copy = new ArrayList<>(playlist);
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setPlaylist(copy, preferredEntity, state);
                }
            });
        }
    }

    @Override
    public void onPlayingChanged(boolean state) {
        MainThreadBus.getInstance().post(PlayStateEvent.of(state));
    }

    @Override
    public void onLoadingChanged(boolean state) {
        MainThreadBus.getInstance().post(BufferingEvent.of(state));
    }

    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Never returns null. An empty list yields a new entity with an empty path, and an
     * out-of-range index is stored back as 0. For example, index 5 in a list of 3 becomes 0 and
     * the first entry is returned.
     */
    public ImageEntity getCurrentEntity() {
        if (playlist == null || playlist.size() == 0) {
            ImageEntity entity = new ImageEntity();
            entity.setPath("");
            return entity;
        }
        if (currentIndex < 0 || currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        return playlist.get(currentIndex);
    }

    /**
     * Returns the player's position, the counterpart of setPlayMode's seekTo.
     */
    public int getPlayMode() {
        return playerCore.getPosition();
    }

    public void playCurrent() {
        ImageEntity entity = getCurrentEntity();
        // An empty path only shows a toast; this is the case for the placeholder entity of an
        // empty list.
        if (TextUtils.isEmpty(entity.getPath())) {
            ToastUtils.showShort(context, R.string.invalid_file);
            return;
        }
        // Reloads, with state 1, when nothing is loaded or a different entity is loaded. Otherwise
        // it resumes the current media without reloading.
        if (!playerCore.hasMedia() || !entity.equals(playerCore.getEntity())) {
            playerCore.load(entity, 1);
        } else {
            playerCore.play();
        }
    }

    public void stopPlayback() {
        MainThreadRunner.getInstance().removeCallbacks(hideRunnable);
        playerCore.pause();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            stopPlayback();
        } else {
            playCurrent();
        }
    }

    public boolean isPlaying() {
        return playerCore.isPlaying();
    }

    /**
     * Wraps to the end. For example, index 0 in a list of 3 becomes 2. Listeners get an
     * ItemChangedEvent after the load.
     */
    public void playPrevious() {
        --currentIndex;
        if (currentIndex < 0) {
            currentIndex = playlist.size() - 1;
        }
        playerCore.load(getCurrentEntity(), 1);
        postPlaylistChanged();
    }

    /**
     * Wraps to the start. For example, index 2 in a list of 3 becomes 0.
     */
    public void playNext() {
        ++currentIndex;
        if (currentIndex >= playlist.size()) {
            currentIndex = 0;
        }
        playerCore.load(getCurrentEntity(), 1);
        postPlaylistChanged();
    }

    public void clearPlayerState() {
        // Stops with false and a no-op completion callback.
        playerCore.stop(false, new Runnable() {
            @Override
            public void run() {}
        });
    }

    public void postPlaylistChanged() {
        MainThreadBus.getInstance().post(new ItemChangedEvent());
    }

    @Override
    public void onCompletion() {
        // Loop type 0 reloads the current entity with state 0, rewinds to 0 and posts a
        // ResetEvent. For other types nothing happens while the display type is 0. Otherwise type
        // 2 advances with wrap-around and any other type reloads the same entity with state 1.
        int mode = PlayerPreferences.getInstance().getLoopType();
        if (mode == 0) {
            playerCore.load(getCurrentEntity(), 0);
            playerCore.seekTo(0);
            MainThreadBus.getInstance().post(new ResetEvent());
        } else if (getPlayerState().getType() != 0) {
            if (mode == 2) {
                ++currentIndex;
                if (currentIndex >= playlist.size()) {
                    currentIndex = 0;
                }
            }
            playerCore.load(getCurrentEntity(), 1);
        }
    }

    public boolean isLooping() {
        return playerCore.ready;
    }

    public int getPlaylistSize() {
        return playlist.size();
    }

    public PlayerDisplay getPlayerState() {
        PlayerDisplay state = playerCore.getDisplay();
        // A missing display is replaced by a default empty SurfaceDisplay, so callers can read
        // getType without a null check.
        if (state == null) {
            return SurfaceDisplay.ofEmptyDefault();
        }
        return state;
    }

    public boolean isFirstTime() {
        return playerCore.isPreparing();
    }

    public float getBrightness() {
        float value = playerCore.getVolume();
        // A negative player value is reported as 1.
        return (value < 0f) ? 1f : value;
    }

    public int getVideoWidth() {
        return playerCore.getVideoWidth();
    }

    public int getVideoHeight() {
        return playerCore.getVideoHeight();
    }

    public void showFloatingWindow() {
        // Created once and reused. hideFloatingWindow releases it but keeps the reference, so a
        // later show reuses the same controller.
        if (floatingWindow == null) {
            floatingWindow = new FloatingVideoController();
        }
        floatingWindow.show();
    }

    public void hideFloatingWindow() {
        if (floatingWindow != null) {
            floatingWindow.release();
        }
    }
}
