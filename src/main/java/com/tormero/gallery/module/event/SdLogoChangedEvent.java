package com.tormero.gallery.module.event;

/**
 * Posted by the settings screen when the setting changes; carries no fields.
 */
public class SdLogoChangedEvent {

    public static SdLogoChangedEvent create() {
        return new SdLogoChangedEvent();
    }
}
