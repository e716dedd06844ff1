package com.tormero.gallery.module.event;

/**
 * Posted by the settings screen when the setting changes; carries no fields.
 */
public class HideMediaChangedEvent {

    public static HideMediaChangedEvent create() {
        return new HideMediaChangedEvent();
    }
}
