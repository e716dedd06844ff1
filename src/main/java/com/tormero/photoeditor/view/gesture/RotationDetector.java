/*
 * Measures two-finger rotation as a series of small steps. When a second finger goes down, both
 * pointer positions are recorded. Each later two-pointer move reports the
 * GestureMath.angleBetweenPairs value between the recorded pair and the current pair, then records
 * the current pair.
 */
package com.tormero.photoeditor.view.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.tormero.photoeditor.utils.GestureMath;

public class RotationDetector {
    private RotationListener listener;

    protected PointF firstPoint = new PointF();
    protected PointF secondPoint = new PointF();

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }


    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves with one or three pointers neither report nor update the stored pair, so
                // the next two-pointer move measures from the old positions.
                if (event.getPointerCount() != 2) {
                    return true;
                }
                float rotation = GestureMath.angleBetweenPairs(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                listener.onRotate(rotation);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            // Down, up, pointer-up and cancel events leave the stored pair as it is.
            default:
                return true;
        }
        // remember both pointers for the next move event
        firstPoint.x = event.getX(0);
        firstPoint.y = event.getY(0);
        secondPoint.x = event.getX(1);
        secondPoint.y = event.getY(1);
        return true;
    }

    public interface RotationListener {
        void onRotate(float angleInDegree);
    }
}
