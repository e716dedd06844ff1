/*
 * Callback that receives the type constant of each newly shown bottom overlay.
 */
package com.tormero.camera.activity.camera.bottom;

public interface BottomOverlayListener {
    void onBottomOverlayChanged(int overlayType);
}
