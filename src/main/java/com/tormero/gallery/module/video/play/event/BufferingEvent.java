/*
 * Immutable bus message telling subscribers whether playback is buffering; instances come only
 * from of().
 */
package com.tormero.gallery.module.video.play.event;

public class BufferingEvent {
	private final boolean buffering;

	private BufferingEvent(boolean buffering) {
		this.buffering = buffering;
	}

	public static BufferingEvent of(boolean buffering) {
		return new BufferingEvent(buffering);
	}

	public boolean getBuffering() {
		return this.buffering;
	}
}
