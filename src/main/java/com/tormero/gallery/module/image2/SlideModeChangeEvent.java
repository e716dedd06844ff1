/*
 * Holds no state; instances come from the constructor or the create factory.
 */
package com.tormero.gallery.module.image2;

public class SlideModeChangeEvent {

    /**
     * Builds a fresh instance on every call; no instance is cached or shared.
     */
    public static SlideModeChangeEvent create() {
        return new SlideModeChangeEvent();
    }
}
