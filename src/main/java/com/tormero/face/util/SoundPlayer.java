/*
 * Plays three short sounds through one SoundPool held by a singleton. load builds the pool and
 * starts loading the sounds, each play method checks its preference and plays on the background
 * executor, and release frees the pool. All pool access runs on that executor under the
 * SoundPlayer.class lock. The lock stops these tasks overlapping but does not order them, so a
 * play that runs before load or after release finds a null pool and does nothing.
 */
package com.tormero.face.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.utils.FuDataPreferences;

public class SoundPlayer {
  private static final SoundPlayer instance = new SoundPlayer();
  private SoundPool soundPool;
  private int beepOnceId;
  private int focusCompleteId;
  private int shutterId;

  private SoundPlayer() {
  }

  public static SoundPlayer getInstance() {
    return instance;
  }

  @SuppressWarnings("deprecation")
  public void load(final Context context) {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        synchronized (SoundPlayer.class) {
          // Lollipop and later use the builder with notification usage; older versions use the
          // constructor with the matching notification stream. With one stream, at most one sound
          // plays at once.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build())
                .build();
          } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
          }
          // SoundPool.load returns an id at once while decoding continues, so a sound played right
          // after may stay silent.
          beepOnceId = soundPool.load(context, R.raw.beep_once, 1);
          focusCompleteId = soundPool.load(context, R.raw.focus_complete, 1);
          shutterId = soundPool.load(context, R.raw.shutter, 1);
        }
      }
    });
  }

  public void setMuted(boolean muted) {
  }

  public void playBeep() {
    // Defaults differ: beep and shutter sounds are on unless turned off, while the focus sound is
    // off unless turned on.
    if (FuDataPreferences.getInstance().getBoolean("beep_count_down", true)) {
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          synchronized (SoundPlayer.class) {
            if (soundPool != null) {
              // Full volume on both channels, priority 0, no loop, normal rate.
              soundPool.play(beepOnceId, 1, 1, 0, 0, 1);
            }
          }
        }
      });
    }
  }

  public void playFocus() {
    if (FuDataPreferences.getInstance().getBoolean("focus_sound", false)) {
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          synchronized (SoundPlayer.class) {
            if (soundPool != null) {
              soundPool.play(focusCompleteId, 1, 1, 0, 0, 1);
            }
          }
        }
      });
    }
  }

  public void playShutter() {
    if (FuDataPreferences.getInstance().getBoolean("shutter_sound", true)) {
      BackgroundExecutor.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          synchronized (SoundPlayer.class) {
            if (soundPool != null) {
              soundPool.play(shutterId, 1, 1, 0, 0, 1);
            }
          }
        }
      });
    }
  }

  public void release() {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        synchronized (SoundPlayer.class) {
          if (soundPool != null) {
            soundPool.release();
            soundPool = null;
          }
        }
      }
    });
  }
}
