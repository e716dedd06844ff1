/*
 * Plain data holder filled through its setters; every field starts at 0 until set. Rotation is
 * kept exactly as given, and nothing here swaps width and height to match it.
 */
package com.tormero.gallery.module.video.cut;

/**
 * Size, rotation and duration (ms) of a video as its metadata gives them.
 */
public class VideoInfo {
    private int width;
    private int height;
    private int rotation;
    private int duration;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
