/*
 * An image view that overlays an evenly spaced grid of white guide lines, steps the grid density
 * on each tap, and reports two-finger rotation to an OnRotateListener. onTouchEvent keeps the last
 * positions of two fingers, and on each two-finger move it reports the angle between the previous
 * and current pair, so rotations arrive as increments. Guides are drawn only while showGuide is
 * true, which starts false; createBitmap renders the view into a bitmap with the guides hidden.
 */
package com.tormero.photoeditor.view.editor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.utils.GestureMath;

public class GuideImageView extends AppCompatImageView {

    protected float dRotation;
    protected PointF fingerOnePoint = new PointF();
    protected PointF fingerTwoPoint = new PointF();
    private int mGuideGrade = 1;
    private int mGuideNumber = 2;
    private Paint paint;
    private OnRotateListener onRotateListener;
    private boolean showGuide = false;
    private boolean actionDown;

    public GuideImageView(Context context) {
        super(context);
        init();
    }

    public GuideImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1f));
    }

    public void changeGuideGrade() {
        // The grade cycles 1, 2, 3, 0 and back, giving 2, 5, 7 and then 0 lines per axis; 0 hides
        // the grid.
        mGuideGrade = (mGuideGrade + 1) % 4;
        if (mGuideGrade == 0) {
            mGuideNumber = 0;
        } else if (mGuideGrade == 1) {
            mGuideNumber = 2;
        } else if (mGuideGrade == 2) {
            mGuideNumber = 5;
        } else if (mGuideGrade == 3) {
            mGuideNumber = 7;
        }
        invalidate();
    }

    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Guides are hidden while drawing into the bitmap and switched on afterwards, whatever
        // their previous state.
        setShowGuide(false);
        draw(canvas);
        setShowGuide(true);
        return bitmap;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (showGuide && mGuideNumber != 0) {
            // Spacing uses integer division: width 1000 with 2 lines gives an interval of 333 and
            // lines at 333 and 666, so any remainder widens the last gap.
            int XInterval = getWidth() / (mGuideNumber + 1);
            int YInterval = getHeight() / (mGuideNumber + 1);
            for (int i = 0; i < mGuideNumber; i++) {
                int x = XInterval * (i + 1);
                canvas.drawLine(x, 0, x, getHeight(), paint);
                int y = YInterval * (i + 1);
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A two-finger move clears actionDown so that releasing is not taken as a tap; a
                // one-finger move returns early without clearing it, so a one-finger drag still
                // changes the grade on release.
                if (event.getPointerCount() == 2) {
                    actionDown = false;
                    dRotation = GestureMath.angleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y, fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (onRotateListener != null) {
                        onRotateListener.onRotate(dRotation);
                    }
                } else {
                    return true;
                }
                // falls through to store the current finger positions
            case MotionEvent.ACTION_POINTER_DOWN:
                // When the second finger lands, its position and the first finger's become the
                // baseline for the next move's angle.
                fingerOnePoint.x = event.getX(0);
                fingerOnePoint.y = event.getY(0);
                fingerTwoPoint.x = event.getX(1);
                fingerTwoPoint.y = event.getY(1);
                break;
            case MotionEvent.ACTION_UP:
                if (actionDown) {
                    changeGuideGrade();
                }
                actionDown = false;
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setOnRotateListener(OnRotateListener onRotateListener) {
        this.onRotateListener = onRotateListener;
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    public interface OnRotateListener {
        void onRotate(float rotation);
    }
}
