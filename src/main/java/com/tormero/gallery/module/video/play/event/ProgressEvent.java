/*
 * Immutable int progress value; the floating view writes it straight into its seek bar.
 */
package com.tormero.gallery.module.video.play.event;

public class ProgressEvent {
	private final int progress;

	private ProgressEvent(int progress) {
		this.progress = progress;
	}

	public static ProgressEvent of(int progress) {
		return new ProgressEvent(progress);
	}

	public int getProgress() {
		return this.progress;
	}
}
