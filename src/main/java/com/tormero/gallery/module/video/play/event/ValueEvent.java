/*
 * Holds one immutable int, created only through the static of() factory.
 */
package com.tormero.gallery.module.video.play.event;

public class ValueEvent {
	private final int value;

	private ValueEvent(int value) {
		this.value = value;
	}

	public static ValueEvent of(int value) {
		return new ValueEvent(value);
	}
}
