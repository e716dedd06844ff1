/*
 * Receives a double tap from GestureController, with no event data.
 */
package com.tormero.photoeditor.view.gesture;

public interface DoubleTapListener {
    void onDoubleTap();
}
