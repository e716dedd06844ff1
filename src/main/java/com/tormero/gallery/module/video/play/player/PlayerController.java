/*
 * Coordinates one MediaPlayerWrapper and its PlayerState for a caller that loads entities and asks
 * to play, pause, seek or stop. Most requests record their intent in PlayerState at once and queue
 * a task on the TaskExecutor; each task takes the shared ReentrantLock before touching the player,
 * as do the direct methods playNow, pauseNow and release. Results go back as messages to
 * PlayerHandler, which runs on the main looper, keeps a one-second progress timer going while
 * playing and forwards everything to the PlayerCallback. Tasks that start playback post playNow
 * through MainThreadRunner instead of starting inline.
 */
package com.tormero.gallery.module.video.play.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lb.library.MainThreadRunner;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.play.event.ProgressEvent;
import com.tormero.gallery.module.video.play.event.ValueEvent;
import com.tormero.gallery.module.video.task.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerController {

    private final PlayerState state;
    private final PlayerHandler handler;
    private final MediaPlayerWrapper player;

    private TaskExecutor executor;
    private Lock lock;

    public boolean ready;

    public PlayerController() {
        ready = false;
        state = new PlayerState();
        handler = new PlayerHandler(this);
        player = new MediaPlayerWrapper(handler, state);

        executor = new TaskExecutor();
        lock = new ReentrantLock();
    }

    public void setVolume(float volume) {
        // Stores the argument as PlayerState's playback rate, which getVolume also returns; the
        // task then applies it through applyPlaybackRate, which acts only while playing.
        state.setPlaybackRate(volume);
        executor.execute(new TaskExecutor.Task(-1) {

            @Override
            public void run() {
                try {
                    lock.lock();
                    player.applyPlaybackRate();
                    handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void seekTo(final int position) {
        // Recorded before the task runs so getPosition reports the target at once; for example
        // seekTo(5000) makes getPosition return 5000 until the task seeks and clears it.
        state.setPendingSeek(position);
        executor.execute(new TaskExecutor.Task(16) {

            @Override
            public void run() {
                try {
                    lock.lock();
                    // A seek on an unprepared player is dropped, but the pending value is still
                    // cleared and the current position is still reported.
                    if (player.isPrepared()) {
                        player.seekTo(position);
                    }
                    resetPendingSeek();
                    handler.obtainMessage(PlayerHandler.HANDLER_PROGRESS, ProgressEvent.of(getPosition())).sendToTarget();
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    private void resetPendingSeek() {
        // getPosition only uses values above 0, so a pending 0 left here and the reset value -1
        // both fall through to the player's real position.
        if (state.getPendingSeek() != 0) {
            state.setPendingSeek(-1);
        }
    }

    // action: 1 = play, 2 = toggle play/pause
    public void load(final ImageEntity entity, final int action) {
        // A null entity or an empty path stops playback rewound to the start and leaves the stored
        // entity unchanged.
        if (entity == null || TextUtils.isEmpty(entity.getPath())) {
            stop(true, null);
            return;
        }

        resetPendingSeek();
        // Computed before setEntity replaces the stored entity; equality uses ImageEntity.equals.
        final boolean sameEntity = entity.equals(state.getEntity());
        final boolean haveEntity = state.getEntity() != null;
        // Switching to another entity releases the old player at once, and tasks queued from here
        // on use a fresh executor. They keep the same lock, so they wait for a task still running
        // on the old executor.
        if (!sameEntity && haveEntity) {
            player.release();
            executor = new TaskExecutor();
        }
        state.setEntity(entity);

        ready = false;
        executor.execute(new TaskExecutor.Task(64) {

            @Override
            public void run() {
                try {
                    // Sent before the lock is taken, so it does not wait for a task that still
                    // holds the lock; arg1 is 1 for the same entity and 0 otherwise.
                    handler.obtainMessage(PlayerHandler.HANDLER_ENTITY_CHANGED, sameEntity ? 1 : 0, 0, entity)
                            .sendToTarget();
                    lock.lock();
                    // The same entity is already prepared, so only the action is applied: action 2
                    // toggles, action 1 plays if paused and reports loading finished, and any
                    // other action changes nothing.
                    if (player.isPrepared() && sameEntity) {
                        if (action == 2) {
                            if (isPlaying()) {
                                postPause();
                            } else {
                                postPlay();
                            }
                        } else if (action == 1) {
                            if (!isPlaying()) {
                                postPlay();
                                handler.obtainMessage(PlayerHandler.HANDLER_LOAD, 1, 0, entity)
                                        .sendToTarget();
                            }
                        }
                        // When the task reports itself cancelled, the player is released even
                        // though a play or pause may already have been posted.
                        if (isCancelled()) {
                            player.stop();
                        }
                    } else {
                        // Otherwise a fresh player is built: the old one is released, loading
                        // start is reported with arg1 0, prepare runs synchronously, and loading
                        // end is reported with arg1 1 whether or not prepare worked.
                        player.stop();
                        handler.obtainMessage(PlayerHandler.HANDLER_LOAD, 0, 0, entity)
                                .sendToTarget();
                        boolean prepared = player.prepare(entity);
                        handler.obtainMessage(PlayerHandler.HANDLER_LOAD, 1, 0, entity)
                                .sendToTarget();
                        if (!prepared && !isCancelled()) {
                            // A failed prepare reports ErrorState codes 1 and 1; the playing flag
                            // is true only for actions 1 and 2, so load(entity, 0) fails with it
                            // false.
                            boolean playingWhenError = action == 1 || action == 2;
                            handler.obtainMessage(PlayerHandler.HANDLER_ERROR, ErrorState.create(playingWhenError, 1, 1)).sendToTarget();
                        } else if (isCancelled()) {
                            player.stop();
                        } else {
                            // Any other action, such as 0, leaves the newly prepared player
                            // paused.
                            if (action == 1 || action == 2) {
                                postPlay();
                            }
                            if (isCancelled()) {
                                player.stop();
                            }
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setDisplay(final PlayerDisplay display) {
        // Stored first so a player created later also gets it in createPlayer; the task attaches
        // it to the current player.
        state.setDisplay(display);
        executor.execute(new TaskExecutor.Task(-1) {

            @Override
            public void run() {
                try {
                    lock.lock();
                    player.attachDisplay();
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void setCallback(final PlayerCallback callback) {
        handler.setCallback(callback);
    }

    /**
     * Acts only on a prepared player: pauses it if playing, rewinds to 0 when resetToStart is
     * true, then posts runnable to the handler; when nothing is prepared the runnable is not run
     * and nothing is released.
     */
    public void stop(final boolean resetToStart, final Runnable runnable) {
        resetPendingSeek();
        executor.execute(new TaskExecutor.Task(48) {

            @Override
            public void run() {
                try {
                    lock.lock();
                    if (player.isPrepared()) {
                        if (player.isPlaying()) {
                            player.pause();
                            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                        }
                        if (resetToStart) {
                            player.seekTo(0);
                        }
                        if (runnable != null) {
                            handler.post(runnable);
                        }
                    }
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public boolean isPlaying() {
        // Reports false for a player that is not fully prepared, including one still preparing.
        if (!player.isPrepared()) return false;
        return player.isPlaying();
    }

    public int getPosition() {
        if (!player.isPrepared()) return 0;
        // A queued seek target takes precedence, so the reported position is the target until the
        // seek task runs.
        if (state.getPendingSeek() > 0) return state.getPendingSeek();
        return Math.max(0, player.getCurrentPosition());
    }

    public void play() {
        resetPendingSeek();
        executor.execute(new TaskExecutor.Task(32) {

            @Override
            public void run() {
                postPlay();
            }
        });
    }

    public void pause() {
        resetPendingSeek();
        executor.execute(new TaskExecutor.Task(32) {

            @Override
            public void run() {
                postPause();
            }
        });
    }

    /**
     * Runs on the calling thread under the lock instead of through the executor, so it waits for a
     * running task to finish; the stored entity is kept.
     */
    public void release() {
        resetPendingSeek();
        try {
            lock.lock();
            if (player.isPrepared()) {
                player.stop();
            }
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } catch (Exception ignored) {
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } finally {
            lock.unlock();
        }
    }

    public boolean hasMedia() {
        return state.getEntity() != null && player.isPrepared();
    }

    public ImageEntity getEntity() {
        return state.getEntity();
    }

    public void playNow() {
        resetPendingSeek();
        try {
            lock.lock();
            // Returning inside try still runs finally, so the lock is released on the early exit.
            if (!player.isPrepared() || isPlaying()) {
                return;
            }
            // Volume is set to full before every start; PlayerState's volume starts at 0, and that
            // is what createPlayer applies to a new player.
            state.setVolume(1.0f);
            player.applyVolume();
            // start also reapplies the stored playback rate now that the player is playing.
            player.start();
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } catch (Exception ignored) {
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } finally {
            lock.unlock();
        }
    }

    private void postPlay() {
        // Hands the request to MainThreadRunner, so playNow runs outside the current task and
        // takes the lock itself.
        MainThreadRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                playNow();
            }
        });
    }

    public void pauseNow() {
        resetPendingSeek();
        try {
            lock.lock();
            if (!player.isPrepared() || !isPlaying()) {
                return;
            }
            player.pause();
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } catch (Exception ignored) {
            handler.sendEmptyMessage(PlayerHandler.HANDLER_STATE_CHANGED);
        } finally {
            lock.unlock();
        }
    }

    private void postPause() {
        MainThreadRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                pauseNow();
            }
        });
    }

    public boolean isPreparing() {
        return player.isPreparing();
    }

    public PlayerDisplay getDisplay() {
        return state.getDisplay();
    }

    public float getVolume() {
        return state.getPlaybackRate();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Bound to the main looper, so each callback runs on that thread even when messages come from
     * executor tasks, the timer thread or MediaPlayer listeners.
     */
    static class PlayerHandler extends Handler {

        static final int HANDLER_STATE_CHANGED = 1;
        static final int HANDLER_BUFFER_UPDATE = 2;
        static final int HANDLER_PROGRESS = 3;
        static final int HANDLER_COMPLETION = 4;
        static final int HANDLER_ERROR = 5;
        static final int HANDLER_MEDIA_PLAYER_ERROR = 6;
        static final int HANDLER_LOAD = 7;
        static final int HANDLER_ENTITY_CHANGED = 8;

        private Timer timer;
        /**
         * Last playing flag from a state change; it fills the playing flag of errors raised by
         * MediaPlayer.
         */
        private boolean playing;
        PlayerCallback callback;
        PlayerController controller;

        PlayerHandler(final PlayerController controller) {
            super(Looper.getMainLooper());
            this.controller = controller;
        }

        /**
         * The TimerTask runs on the timer's own thread and only posts a progress message, so the
         * callback still gets it on the main looper; it fires at once and then every 1000 ms.
         */
        private void startTimer() {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        obtainMessage(HANDLER_PROGRESS, ProgressEvent.of(controller.getPosition())).sendToTarget();
                    }
                }, 0, 1000);
            }
        }

        private void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void setCallback(final PlayerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == HANDLER_PROGRESS) {
                if (callback != null) {
                    callback.onProgress((ProgressEvent) msg.obj);
                }
            } else if (msg.what == HANDLER_STATE_CHANGED) {
                // A Boolean in obj takes precedence; otherwise the controller's current state
                // decides, and that result also starts or stops the progress timer.
                playing = msg.obj instanceof Boolean ? (boolean) msg.obj : controller.isPlaying();
                if (playing) {
                    startTimer();
                } else {
                    stopTimer();
                }
                if (callback != null) {
                    callback.onPlayingChanged(playing);
                }
            } else if (msg.what == HANDLER_COMPLETION) {
                // Completion is followed by a state refresh, so the timer stops once the player no
                // longer reports playing.
                sendEmptyMessage(HANDLER_STATE_CHANGED);
                if (callback != null) {
                    callback.onCompletion();
                }
            } else if (msg.what == HANDLER_ERROR) {
                if (callback != null) {
                    callback.onError((ErrorState) msg.obj);
                    callback.onProgress(ProgressEvent.of(controller.getPosition()));
                }
                // Both kinds of error report the error, then the current position, then refresh
                // the state so the timer follows the player.
                sendEmptyMessage(HANDLER_STATE_CHANGED);
            } else if (msg.what == HANDLER_MEDIA_PLAYER_ERROR) {
                if (callback != null) {
                    callback.onError(ErrorState.create(playing, msg.arg1, msg.arg2));
                    callback.onProgress(ProgressEvent.of(controller.getPosition()));
                }
                sendEmptyMessage(HANDLER_STATE_CHANGED);
            } else if (msg.what == HANDLER_LOAD) {
                // arg1 0 marks loading started and 1 loading finished; finishing also pushes the
                // current position.
                final boolean loading = msg.arg1 == 0;
                if (callback != null) {
                    callback.onLoadingChanged(loading);
                    if (!loading) {
                        callback.onProgress(ProgressEvent.of(controller.getPosition()));
                    }
                }
            } else if (msg.what == HANDLER_BUFFER_UPDATE) {
                if (callback != null) {
                    callback.onBufferUpdate(ValueEvent.of(msg.arg1));
                }
            }
        }
    }
}
