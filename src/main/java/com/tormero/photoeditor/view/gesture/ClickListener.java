/*
 * Receives a confirmed single tap from GestureController, with no event data.
 */
package com.tormero.photoeditor.view.gesture;

public interface ClickListener {
    void onClick();
}
