/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.tormero.gallery.module.video.play.event;

public class ResetEvent {
}
