/*
 * Immutable int position message; unlike its sibling events its constructor is public, so of() is
 * optional.
 */
package com.tormero.gallery.module.video.play.event;

public class PositionEvent {
	private final int position;

	public PositionEvent(int position) {
		this.position = position;
	}

	public static PositionEvent of(int position) {
		return new PositionEvent(position);
	}

	public int getPosition() {
		return position;
	}
}
