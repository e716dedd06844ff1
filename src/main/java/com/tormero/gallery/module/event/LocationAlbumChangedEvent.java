package com.tormero.gallery.module.event;

/**
 * Posted by the settings screen when the setting changes; carries no fields.
 */
public class LocationAlbumChangedEvent {

    public static LocationAlbumChangedEvent create() {
        return new LocationAlbumChangedEvent();
    }
}
