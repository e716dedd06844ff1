/*
 * Turns a touch stream into start, move and end stroke calls on the gesture listener. One flag
 * tracks whether a stroke is open, so moves and ends only reach the listener between a down and
 * the event that closes it.
 */
package com.tormero.photoeditor.view.doodle;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns one-finger touches on the doodle into the gesture listener's stroke calls; a second
 * finger ends the stroke.
 */
public class DoodleTouchDetector {

    private final DoodleOnTouchGestureListener listener;
    /**
     * Set on ACTION_DOWN and cleared by the first up, cancel or second finger down; moves that
     * arrive after that are dropped.
     */
    private boolean stroking;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stroking = true;
                listener.onStrokeStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroking) {
                    listener.onStrokeMove(event.getX(), event.getY());
                }
                break;
            // A second finger closes the stroke at event.getX()/getY(), which read the first
            // pointer, not the new finger. Later moves are ignored until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stroking) {
                    stroking = false;
                    listener.onStrokeEnd(event.getX(), event.getY());
                }
                break;
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
