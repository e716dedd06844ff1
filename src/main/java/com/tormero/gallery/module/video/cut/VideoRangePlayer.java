/*
 * Wraps a MediaPlayer to preview a range that runs from startPosition to duration; duration is
 * compared with the playback position, so it acts as the end point. Control calls are queued as
 * tasks on a TaskExecutor instead of touching the player on the calling thread. Listener callbacks
 * are re-posted to the main thread when raised elsewhere. While playing, a main-looper handler
 * polls the position every 500 ms and reports it; at the end point it returns to startPosition
 * paused. A player exception is logged and resets the player, which clears prepared and reports a
 * stopped state.
 */
package com.tormero.gallery.module.video.cut;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.TaskExecutor;
import com.tormero.gallery.entity.ImageEntity;


public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Where playback returns to at the end of the range and on completion.
     */
    private int startPosition;
    /**
     * End of the range in the player's position units. It is set from the item when prepared and
     * can be replaced through setDuration.
     */
    private int duration;
    private MediaPlayer player;
    private PlayerListener listener;
    /**
     * Guards every call that needs a prepared player. It is set by prepare's task, cleared by
     * resetPlayer, and cleared at once by release.
     */
    private boolean prepared;
    /**
     * Polls only while playing: notifyState(true) sends the first message, and each tick schedules
     * the next one 500 ms later.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (isPlaying()) {
                int position = getCurrentPosition();
                // Example: with startPosition 2000 and duration 5000, a tick reading 5120 reports
                // 5000, seeks to 2000 without playing, and schedules no further tick.
                if (position >= duration) {
                    position = duration;
                    seekAndPlay(startPosition, false);
                } else {
                    sendEmptyMessageDelayed(0, 500);
                }
                notifyProgress(position);
            }
        }
    };
    private final TaskExecutor executor = new TaskExecutor();

    public interface PlayerListener {

        void onPlayerPrepared(@NonNull ImageEntity videoItem);

        void onPlayerProgressChanged(int position);

        void onPlayerStateChanged(boolean playing);
    }

    /**
     * Every state change first clears pending polls, and a playing state restarts polling at once.
     * When called from an executor task, the method re-posts itself so that the handler and
     * listener run on the main thread.
     */
    private void notifyState(final boolean playing) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            progressHandler.removeMessages(0);
            if (playing) {
                progressHandler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.onPlayerStateChanged(playing);
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyState(playing);
                }
            });
        }
    }

    private void notifyPrepared(final ImageEntity videoItem) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Set before the listener runs, so a setDuration call made inside onPlayerPrepared is
            // kept.
            duration = (int) videoItem.getDuration();
            if (listener != null) {
                listener.onPlayerPrepared(videoItem);
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyPrepared(videoItem);
                }
            });
        }
    }

    private void notifyProgress(final int progress) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onPlayerProgressChanged(progress);
            }
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(progress);
                }
            });
        }
    }

    public VideoRangePlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    /**
     * After a reset the player is null and prepared is false, so the calls guarded by prepared do
     * nothing. The listener is told that playback stopped.
     */
    private void resetPlayer() {
        prepared = false;
        if (player != null) {
            player.release();
        }
        player = null;
        notifyState(false);
    }

    /**
     * The seek also pauses playback, through seekTo. The new start is reported as progress at
     * once, before the queued seek runs.
     */
    public void setStartPosition(int position) {
        this.startPosition = position;
        seekTo(position);
        notifyProgress(position);
    }

    /**
     * Pauses first if playing, seeks, and starts again only when play is true. The reported state
     * follows play, which also restarts or stops polling. Does nothing until prepare has
     * completed.
     */
    public void seekAndPlay(final int position, final boolean play) {
        executor.execute(new TaskExecutor.Task2(1, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            player.pause();
                        }
                        player.seekTo(position);
                        if (play) {
                            player.start();
                        }
                        notifyState(play);
                    }
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                    resetPlayer();
                }
            }
        }));
    }

    public void setDisplay(final SurfaceHolder holder) {
        executor.execute(new TaskExecutor.Task2(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDisplay(holder);
                } catch (Exception ignore) {
                    resetPlayer();
                }
            }
        }));
    }

    /**
     * Writes the player's duration, width and height back into videoItem before notifying.
     * notifyPrepared then copies that duration into the range end.
     */
    public void prepare(final ImageEntity videoItem) {
        executor.execute(new TaskExecutor.Task2(3, new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDataSource(videoItem.getPath());
                    player.prepare();
                    videoItem.setDuration(player.getDuration());
                    videoItem.setWidth(player.getVideoWidth());
                    videoItem.setHeight(player.getVideoHeight());
                    prepared = true;
                    notifyPrepared(videoItem);
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                    resetPlayer();
                }
            }
        }));
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Chooses by the playing state at call time; the resulting pause or play runs later as a
     * queued task.
     */
    public void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void play() {
        executor.execute(new TaskExecutor.Task2(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        player.start();
                        notifyState(true);
                    }
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                    resetPlayer();
                }
            }
        }));
    }

    /**
     * The pause is queued before the seek, so a seek always leaves playback paused.
     */
    public void seekTo(final int position) {
        pause();
        executor.execute(new TaskExecutor.Task2(1, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        player.seekTo(position);
                    }
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                    resetPlayer();
                }
            }
        }));
    }

    /**
     * Returns false when not prepared; an exception here also resets the player.
     */
    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                return player.isPlaying();
            }
        } catch (Exception ignore) {
            DebugFlags.logException("VideoRangePlayer", ignore);
            resetPlayer();
        }
        return false;
    }

    public void pause() {
        executor.execute(new TaskExecutor.Task2(2, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPlaying()) {
                        player.pause();
                    }
                    notifyState(false);
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                    resetPlayer();
                }
            }
        }));
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * prepared is cleared on the caller's thread, so isPlaying and getCurrentPosition return false
     * and 0 at once, before the queued release runs.
     */
    public void release() {
        prepared = false;
        executor.execute(new TaskExecutor.Task2(3, new Runnable() {
            @Override
            public void run() {
                try {
                    pause();
                    player.release();
                } catch (Exception ignore) {
                    DebugFlags.logException("VideoRangePlayer", ignore);
                }
            }
        }));
    }

    public int getCurrentPosition() {
        try {
            if (isPrepared()) {
                return player.getCurrentPosition();
            }
        } catch (Exception ignore) {
            DebugFlags.logException("VideoRangePlayer", ignore);
            resetPlayer();
        }
        return 0;
    }

    /**
     * At the end of the media, the player is paused and returned to startPosition, so playback
     * does not resume on its own.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        pause();
        seekTo(startPosition);
    }
}
