/*
 * Wraps one MediaPlayer at a time and mirrors its lifecycle in the shared PlayerState, whose state
 * code moves from 0 to 1 to 2 during prepare and back to 0 on release. Each prepare releases the
 * previous player, builds a fresh one with volume and display taken from PlayerState, and loads
 * the entity's path synchronously. Buffering, completion and error events are forwarded as
 * messages to the controller's handler. Query methods catch player exceptions and fall back to 0
 * or false.
 */
package com.tormero.gallery.module.video.play.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;

import com.lb.library.ThreadUtils;
import com.tormero.gallery.entity.ImageEntity;

public class MediaPlayerWrapper implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private final PlayerState state;
    private final Handler handler;
    private ImageEntity entity;
    /**
     * Null until prepare creates it and again after release, so each method that touches it checks
     * for null first.
     */
    private MediaPlayer player;

    public MediaPlayerWrapper(final Handler handler, final PlayerState state) {
        this.handler = handler;
        this.state = state;
    }

    /**
     * Volume and display are applied before any data source is set, so they hold for the whole
     * life of this player.
     */
    private void createPlayer() {
        synchronized (this) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            applyVolume();
            attachDisplay();
        }
    }

    public synchronized void release() {
        // Read before the state is reset to 0, because isPrepared reads that same state and would
        // report false afterwards; detach only runs for a player that reached the prepared state.
        final boolean wasPrepared = isPrepared();
        state.setState(0);
        entity = null;
        if (player != null) {
            try {
                player.setOnCompletionListener(null);
                player.setOnErrorListener(null);
                player.setOnBufferingUpdateListener(null);
                PlayerDisplay display = state.getDisplay();
                if (display != null && wasPrepared) {
                    display.detach(player);
                }
            } catch (Exception ignored) {
            } finally {
                // In finally so the player is released and the field cleared even if removing
                // listeners or detaching throws.
                try {
                    player.release();
                } catch (Exception ignored) {
                }
                player = null;
            }
        }
    }

    void seekTo(final int pos) {
        if (player != null) {
            // API 26 and later can seek to the exact closest frame; older levels use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= 26) {
                player.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
            } else {
                player.seekTo(pos);
            }
        }
    }

    public boolean prepare(final ImageEntity entity) {
        // Calls ThreadUtils.cancel with the play-next tag before the old player is torn down.
        ThreadUtils.cancel("TAG_PLAY_NEXT");
        release();
        this.entity = entity;
        createPlayer();
        try {
            state.setState(1);
            player.setDataSource(this.entity.getPath());
            // Blocks the calling thread until the media is ready; listeners are attached only
            // after this succeeds.
            player.prepare();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);
            int duration = player.getDuration();
            // Metadata is copied into the entity only when the player reports a positive value, so
            // an unknown size keeps the entity's existing value.
            if (duration > 0) {
                entity.setDuration((long) duration);
            }
            final int width = player.getVideoWidth();
            if (width > 0) {
                entity.setWidth(width);
            }
            final int height = player.getVideoHeight();
            if (height > 0) {
                entity.setHeight(height);
            }
            state.setState(2);
        } catch (Exception ignored) {
            // Any failure releases the half-built player, which sets the state back to 0, so the
            // method returns false.
            release();
        }
        return isPrepared();
    }

    public void stop() {
        release();
    }

    public boolean isPrepared() {
        return state.getState() == 2;
    }

    public boolean isPreparing() {
        return state.getState() == 1;
    }

    void start() {
        if (player != null) {
            player.start();
            applyPlaybackRate();
        }
    }

    void pause() {
        if (player != null) {
            player.pause();
        }
    }

    boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception ignored) {
            return false;
        }
    }

    int getCurrentPosition() {
        if (player != null) {
            try {
                return player.getCurrentPosition();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    int getVideoWidth() {
        if (player != null) {
            try {
                return player.getVideoWidth();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    int getVideoHeight() {
        if (player != null) {
            try {
                return player.getVideoHeight();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    void applyVolume() {
        synchronized (this) {
            if (player != null) {
                player.setVolume(state.getLeftVolume(), state.getRightVolume());
            }
        }
    }

    void applyPlaybackRate() {
        if (Build.VERSION.SDK_INT >= 23) {
            float rate = state.getPlaybackRate();
            // A rate of 0 or less, such as the initial -1, means no rate was chosen. The rate is
            // applied only while playing; start calls this again right after starting, so a rate
            // chosen while paused takes effect on the next start.
            if (rate <= 0 || !isPlaying()) {
                return;
            }
            if (player != null && entity != null) {
                PlaybackParams params = player.getPlaybackParams();
                if (params.getSpeed() != rate) {
                    params.setSpeed(rate);
                    player.setPlaybackParams(params);
                }
            }
        }
    }

    void attachDisplay() {
        PlayerDisplay display = state.getDisplay();
        if (display != null && player != null) {
            display.attach(player);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferUpdate) {
        if (handler != null) {
            handler.obtainMessage(PlayerController.PlayerHandler.HANDLER_BUFFER_UPDATE, bufferUpdate, 0)
                    .sendToTarget();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (handler != null) {
            handler.sendEmptyMessage(PlayerController.PlayerHandler.HANDLER_COMPLETION);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (handler != null) {
            handler.obtainMessage(PlayerController.PlayerHandler.HANDLER_MEDIA_PLAYER_ERROR, what, extra)
                    .sendToTarget();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }
}
