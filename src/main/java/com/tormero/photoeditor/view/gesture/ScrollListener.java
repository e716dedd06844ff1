/*
 * Receives single-pointer scroll steps from GestureController, with both events and distances.
 */
package com.tormero.photoeditor.view.gesture;

import android.view.MotionEvent;

public interface ScrollListener {
    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
