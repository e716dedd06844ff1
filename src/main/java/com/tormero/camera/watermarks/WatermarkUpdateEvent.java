/*
 * Message posted on MainThreadBus after a new watermark config is saved; WatermarkLoader sends it
 * with enabled set to true.
 */
package com.tormero.camera.watermarks;

public class WatermarkUpdateEvent {

    private boolean enabled;

    public WatermarkUpdateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
