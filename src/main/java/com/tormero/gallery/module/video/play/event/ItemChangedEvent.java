/*
 * Marker event with no fields; subscribers reread the current item themselves.
 */
package com.tormero.gallery.module.video.play.event;

public class ItemChangedEvent {
}
