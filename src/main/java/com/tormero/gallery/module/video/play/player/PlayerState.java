/*
 * Holds playback settings and lifecycle state shared by the controller, the wrapper, executor
 * tasks, the progress timer and the handler; each method is synchronized, so each single read or
 * write is atomic across those threads.
 */
package com.tormero.gallery.module.video.play.player;

import com.tormero.gallery.entity.ImageEntity;

public class PlayerState {

    private boolean enabled;
    private int pendingSeek;

    private ImageEntity entity;
    private float volume;
    private float leftGain;
    private float rightGain;
    private float playbackRate;

    // 0 = idle, 1 = preparing, 2 = prepared
    private int state;

    private PlayerDisplay display;

    public PlayerState() {
        enabled = false;
        // -1 means no pending seek; the controller treats only values above 0 as a target.
        pendingSeek = -1;

        leftGain = 1f;
        rightGain = 1f;

        // Not null by default: a display with no surface and type 0.
        display = SurfaceDisplay.ofEmptyDefault();
        state = 0;
        // -1 marks the rate as unset, and applyPlaybackRate skips it.
        playbackRate = -1;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized float getLeftVolume() {
        // Both gains stay at 1, so each side equals volume; a volume of 0.5 gives 0.5 on both
        // sides, and volume is 0 until setVolume is called.
        return leftGain * volume;
    }

    public synchronized float getRightVolume() {
        return rightGain * volume;
    }

    public synchronized void setEntity(ImageEntity entity) {
        this.entity = entity;
    }

    public synchronized PlayerDisplay getDisplay() {
        return display;
    }

    public synchronized void setDisplay(PlayerDisplay display) {
        this.display = display;
    }

    public synchronized void setPlaybackRate(float rate) {
        this.playbackRate = rate;
    }

    public synchronized float getPlaybackRate() {
        return playbackRate;
    }

    public synchronized ImageEntity getEntity() {
        return entity;
    }

    public synchronized int getPendingSeek() {
        return pendingSeek;
    }

    public synchronized void setPendingSeek(int seek) {
        pendingSeek = seek;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }
}
