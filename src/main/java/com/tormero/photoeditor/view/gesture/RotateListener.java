/*
 * Receives each rotation step that RotationDetector computes and GestureController relays.
 */
package com.tormero.photoeditor.view.gesture;

public interface RotateListener {
    void onRotate(float angleInDegree);
}
