/*
 * Holds the bookkeeping of one cut: the source indices of the chosen video and audio tracks, the
 * muxer track numbers they were added as, and a buffer size. hasVideo and hasAudio test only the
 * source indices. A kind therefore counts as present once its source index is set, whether or not
 * its muxer track has been assigned.
 */
package com.tormero.gallery.module.video.cut;

/**
 * Which source tracks a cut copies and the muxer tracks they go to; -1 while a kind is absent.
 */
public class TrackIndex {
    private int videoIndex = -1;
    private int audioIndex = -1;
    /**
     * Muxer tracks also start at -1, but no method here checks them.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * Unlike the indices, bufferSize has no absent marker; it starts and stays 0 until set.
     */
    private int bufferSize;

    public boolean hasVideo() {
        return videoIndex >= 0;
    }

    public boolean hasAudio() {
        return audioIndex >= 0;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    /**
     * A negative value makes video read as absent again.
     */
    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    public int getAudioIndex() {
        return audioIndex;
    }

    public void setAudioIndex(int audioIndex) {
        this.audioIndex = audioIndex;
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(int videoTrack) {
        this.videoTrack = videoTrack;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
