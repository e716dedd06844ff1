/*
 * Receives the start, progress and end of a pinch from GestureController's scale detector.
 */
package com.tormero.photoeditor.view.gesture;

public interface ScaleListener {
    void onScale(ScaleGestureDetector2 detector);

    void onScaleBegin(ScaleGestureDetector2 detector);

    void onScaleEnd(ScaleGestureDetector2 detector);
}
