package com.tormero.photoeditor.view.doodle;

/**
 * Draws strokes on the doodle from screen touches. The selection listener is for selectable
 * items, which hand-written strokes are not, so it is never called.
 */
public class DoodleOnTouchGestureListener {

    private final DoodleView doodle;

    public DoodleOnTouchGestureListener(DoodleView doodle, Object selectionListener) {
        this.doodle = doodle;
    }

    void onStrokeStart(float x, float y) {
        doodle.startStroke(x, y);
    }

    void onStrokeMove(float x, float y) {
        doodle.moveStroke(x, y);
    }

    void onStrokeEnd(float x, float y) {
        doodle.endStroke(x, y);
    }
}
