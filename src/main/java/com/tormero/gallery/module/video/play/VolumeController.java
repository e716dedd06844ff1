/*
 * Reads and sets the music stream volume through AudioManager, with a mute toggle that remembers
 * the level to restore. The singleton is built on the application context.
 */
package com.tormero.gallery.module.video.play;

import android.content.Context;
import android.media.AudioManager;

import com.lb.library.ActivityTracker;

import java.lang.reflect.Method;

public class VolumeController {

    private final AudioManager audioManager;

    private static VolumeController instance;

    private int savedVolume;

    private VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static VolumeController getInstance() {
        VolumeController local = instance;
        if (local == null) {
            synchronized (VolumeController.class) {
                local = instance;
                if (local == null) {
                    local = new VolumeController(ActivityTracker.getInstance().getApplication());
                    instance = local;
                }
            }
        }
        return local;
    }

    public void setVolume(int volume) {
        disableSafeMediaVolume();
        // The reflective disableSafeMediaVolume call runs first, and any failure there is ignored.
        // FLAG_REMOVE_SOUND_AND_VIBRATE makes the change without a sound or vibration.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setMuted(boolean state) {
        int targetVolume;
        if (state) {
            // Muting twice saves 0 the second time, so the next unmute falls back to the default
            // level.
            savedVolume = getVolume();
            targetVolume = 0;
        } else {
            if (savedVolume == 0) {
                // With nothing saved, unmute uses 30 % of the maximum, truncated. For a maximum of
                // 15 that is 4.
                savedVolume = (int) (getMaxVolume() * 0.3f);
            }
            targetVolume = savedVolume;
        }
        setVolume(targetVolume);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void disableSafeMediaVolume() {
        try {
            // The method is looked up by name and made accessible; if it is missing or refused,
            // the exception is swallowed.
            Method method = AudioManager.class.getDeclaredMethod("disableSafeMediaVolume");
            method.setAccessible(true);
            method.invoke(audioManager);
        } catch (Exception exception) {
            // Ignore
        }
    }
}
