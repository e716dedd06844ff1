/*
 * Attaches pan, pinch-zoom and twist handling to a container so that the gestures move, scale and
 * rotate a separate target view. The touch listener tracks the previous finger positions and folds
 * each move into running translation, scale and rotation totals. The apply methods then clamp
 * those totals and push them onto the target's view properties. Scaling reapplies translation so
 * the drag bounds follow the new size, and a quick second tap, or reset(), clears all four values.
 */
package com.tormero.photoeditor.view.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.photoeditor.utils.GestureMath;

public class PhotoGestureController {
    private ViewGroup container;
    private View target;
    private float translationX = 0;
    private float translationY = 0;
    private float scale = 1;
    private float rotation = 0;
    /**
     * Bounds for the scale total, enforced in applyScale; 2.9 times a pinch factor of 1.1 gives
     * 3.19, which is stored as 3.
     */
    private float minScale = 0.5f;
    private float maxScale = 3f;
    private boolean translationEnabled;
    private boolean scaleEnabled;
    private boolean rotationEnabled;
    private boolean dragging;
    private long lastTapTime;
    /**
     * Recomputed on every applyTranslation; the left and right limits are always equal, as are top
     * and bottom.
     */
    private float limitX;
    private float limitY;
    private float limitXRight;
    private float limitYBottom;

    private PointF fingerOnePoint;
    private PointF fingerTwoPoint;

    private boolean resetOnDoubleTap = true;

    /**
     * Instances come from create. The listener goes on the container, so touches anywhere inside
     * it drive the target, and any touch listener already set on the container is replaced.
     */
    private PhotoGestureController(final ViewGroup container, View target, boolean translationEnabled, boolean scaleEnabled, boolean rotationEnabled) {
        this.container = container;
        this.target = target;
        this.translationEnabled = translationEnabled;
        this.scaleEnabled = scaleEnabled;
        this.rotationEnabled = rotationEnabled;
        this.target.setClickable(false);

        fingerOnePoint = new PointF();
        fingerTwoPoint = new PointF();
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            fingerOnePoint.x = event.getX(0);
                            fingerOnePoint.y = event.getY(0);
                            dragging = true;

                            // A second tap within 250 ms resets the transform
                            if (resetOnDoubleTap && System.currentTimeMillis() - lastTapTime < 250) {
                                resetTransform();
                                // Returning false leaves the down event unconsumed by the
                                // listener, so the container's own touch handling receives it.
                                return false;
                            }
                            lastTapTime = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_POINTER_DOWN:
                            fingerOnePoint.x = event.getX(0);
                            fingerOnePoint.y = event.getY(0);
                            fingerTwoPoint.x = event.getX(1);
                            fingerTwoPoint.y = event.getY(1);
                            dragging = false;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // One-finger drags add raw pixel deltas to the totals. The flag is
                            // cleared when a second finger comes down and is not restored until
                            // the next down, so the finger left after a pinch does not pan.
                            if (event.getPointerCount() == 1 && translationEnabled && dragging) {
                                translationX += (event.getX(0) - fingerOnePoint.x);
                                translationY += (event.getY(0) - fingerOnePoint.y);

                                applyTranslation();

                                fingerOnePoint.x = event.getX(0);
                                fingerOnePoint.y = event.getY(0);
                            } else if (event.getPointerCount() >= 2) {
                                if (scaleEnabled) {
                                    scale *= GestureMath.scaleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y, fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                                    applyScale();
                                }

                                if (rotationEnabled) {
                                    rotation += GestureMath.angleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y, fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                                    applyRotation();
                                }

                                fingerOnePoint.x = event.getX(0);
                                fingerOnePoint.y = event.getY(0);
                                fingerTwoPoint.x = event.getX(1);
                                fingerTwoPoint.y = event.getY(1);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    public static PhotoGestureController create(ViewGroup container, View target, boolean translationEnabled, boolean scaleEnabled, boolean rotationEnabled) {
        return new PhotoGestureController(container, target, translationEnabled, scaleEnabled, rotationEnabled);
    }

    /**
     * The limit on each axis is half the container size plus the extra half-size the target gains
     * from scaling. With a 1000 px wide container, a 400 px wide target and scale 2, limitX is 500
     * + 400 - 200 = 700, so translationX is held within -700..700. Below scale 1 the limit is just
     * half the container, 500.
     */
    private void applyTranslation() {
        // Keep the target within bounds that grow with the scale
        if (scale >= 1) {
            limitX = limitXRight = container.getWidth() / 2f + target.getWidth() / 2f * scale - target.getWidth() / 2f;
            limitYBottom = limitY = container.getHeight() / 2f + target.getHeight() / 2f * scale - target.getHeight() / 2f;
        } else {
            limitX = limitXRight = container.getWidth() / 2f;
            limitYBottom = limitY = container.getHeight() / 2f;
        }
        // Clamping rewrites the stored totals, so dragging past an edge builds up no hidden offset
        // that must be undone first.
        if (translationX < -limitX) {
            translationX = -limitX;
        }
        if (translationX > limitXRight) {
            translationX = limitXRight;
        }
        if (translationY < -limitY) {
            translationY = -limitY;
        }
        if (translationY > limitYBottom) {
            translationY = limitYBottom;
        }

        target.setTranslationX(translationX);
        target.setTranslationY(translationY);
    }

    private void applyScale() {
        if (scale < minScale) scale = minScale;
        if (scale > maxScale) scale = maxScale;

        target.setScaleX(scale);
        target.setScaleY(scale);

        // Translation is clamped again because shrinking narrows the bounds.
        applyTranslation();
    }

    private void applyRotation() {
        // Java's float remainder keeps the sign, so -370 becomes -10 and the total stays between
        // -360 and 360.
        rotation %= 360;

        target.setRotation(rotation);
    }

    private void resetTransform() {
        translationX = 0;
        translationY = 0;
        scale = 1;
        rotation = 0;

        target.setTranslationX(translationX);
        target.setTranslationY(translationY);
        target.setScaleX(scale);
        target.setScaleY(scale);
        target.setRotation(rotation);
    }

    /**
     * Gives callers the same full reset as a double tap.
     */
    public void reset() {
        resetTransform();
    }
}
