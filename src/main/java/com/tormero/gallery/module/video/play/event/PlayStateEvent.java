/*
 * Immutable playing flag; the floating view mirrors it as its play button's selected state.
 */
package com.tormero.gallery.module.video.play.event;

public class PlayStateEvent {
	private final boolean playing;

	private PlayStateEvent(boolean playing) {
		this.playing = playing;
	}

	public static PlayStateEvent of(boolean playing) {
		return new PlayStateEvent(playing);
	}

	public boolean getPlaying() {
		return this.playing;
	}
}
