/*
 * Receives long presses from GestureController, with no event data and no return.
 */
package com.tormero.photoeditor.view.gesture;

public interface LongClickListener {
    void onLongClick();
}
