/*
 * Receives single-pointer flings from GestureController, with both events and velocities.
 */
package com.tormero.photoeditor.view.gesture;

import android.view.MotionEvent;

public interface FlingListener {
    void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
