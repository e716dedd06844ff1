/*
 * Stores the video player's settings in a private SharedPreferences file: brightness, screen
 * orientation, loop type and a first-run flag. Writes use apply, which saves to disk
 * asynchronously. The defaults when nothing is stored are 0.5 brightness, orientation 0, loop type
 * 0, and first run true.
 */
package com.tormero.gallery.module.video.play;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ActivityTracker;

public class PlayerPreferences {

    private static PlayerPreferences instance;

    private final SharedPreferences preferences;

    /**
     * Public, so extra instances can exist beside the singleton; they all read and write the same
     * preference file.
     */
    public PlayerPreferences() {
        preferences = ActivityTracker.getInstance().getApplication().getSharedPreferences("videoplayer_preference", Context.MODE_PRIVATE);
    }

    public static PlayerPreferences getInstance() {
        PlayerPreferences local = instance;
        if (local == null) {
            synchronized (PlayerPreferences.class) {
                local = instance;
                if (local == null) {
                    local = new PlayerPreferences();
                    instance = local;
                }
            }
        }
        return local;
    }

    public void setBrightnessValue(float value) {
        preferences.edit().putFloat("play_brightness_value", value).apply();
    }

    public void setScreenOrientation(int orientation) {
        preferences.edit().putInt("screen_orientation", orientation).apply();
    }

    public void setLoopType(int loopType) {
        preferences.edit().putInt("play_loop_type", loopType).apply();
    }

    public boolean isFirstTime() {
        return preferences.getBoolean("first_time_video", true);
    }

    public void markFirstTimeDone() {
        preferences.edit().putBoolean("first_time_video", false).apply();
    }

    public int getScreenOrientation() {
        return preferences.getInt("screen_orientation", 0);
    }

    public float getBrightnessValue() {
        return preferences.getFloat("play_brightness_value", 0.5f);
    }

    public int getLoopType() {
        return preferences.getInt("play_loop_type", 0);
    }
}
