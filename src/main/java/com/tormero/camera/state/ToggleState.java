/*
 * Holds one boolean fixed at construction and read through getEnabled.
 */
package com.tormero.camera.state;

public class ToggleState {

    private boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
