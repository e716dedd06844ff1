/*
 * Immutable message carrying a PlayerDisplay; VideoFloatingView reads its type and closes the
 * floating window for any type but 2.
 */
package com.tormero.gallery.module.video.play.event;

import com.tormero.gallery.module.video.play.player.PlayerDisplay;

public class MediaDisplayEvent {
	private final PlayerDisplay display;

	private MediaDisplayEvent(PlayerDisplay display) {
		this.display = display;
	}

	public static MediaDisplayEvent of(PlayerDisplay display) {
		return new MediaDisplayEvent(display);
	}

	public PlayerDisplay getDisplay() {
		return this.display;
	}
}
