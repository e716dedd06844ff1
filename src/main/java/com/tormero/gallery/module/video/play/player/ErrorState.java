/*
 * Holds the outcome of a failed playback: the what and extra codes, which come either from
 * MediaPlayer's error callback or are 1 and 1 when prepare fails, plus whether playback was meant
 * to be running.
 */
package com.tormero.gallery.module.video.play.player;

public class ErrorState {

    private int what;
    private int extra;
    private boolean isPlayingWhenError;

    /**
     * Builds a filled state in one call; the playing flag has no getter and shows up only in
     * toString.
     */
    public static ErrorState create(boolean isPlayingWhenError, int what, int extra) {
        ErrorState state = new ErrorState();
        state.setPlayingWhenError(isPlayingWhenError);
        state.setWhat(what);
        state.setExtra(extra);
        return state;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public void setPlayingWhenError(boolean isPlayingWhenError) {
        this.isPlayingWhenError = isPlayingWhenError;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "ErrorState{" +
                "isPlayingWhenError=" + isPlayingWhenError +
                ", what=" + what +
                ", extra=" + extra +
                '}';
    }
}
