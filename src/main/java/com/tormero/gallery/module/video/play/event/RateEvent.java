/*
 * Immutable message carrying a float rate, created through the static of() factory.
 */
package com.tormero.gallery.module.video.play.event;

public class RateEvent {
	private final float rate;

	private RateEvent(float rate) {
		this.rate = rate;
	}

	public static RateEvent of(float rate) {
		return new RateEvent(rate);
	}

	public float getRate() {
		return this.rate;
	}
}
