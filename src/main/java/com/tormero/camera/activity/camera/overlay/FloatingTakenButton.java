/*
 * Draggable ring that acts as a second shutter button over the camera view. Touches go through a
 * GestureDetector: a tap forwards performClick to the bound TakenButton. A drag either moves the
 * ring inside this view or, when the ring is hidden, pulls it out of the bound button's bounds.
 * Releasing a drag with the ring's centre near the bound button's centre hides it again. Whether
 * the ring is shown is read from "float_shutter_button" at construction and in
 * onPreferenceChanged, and written back when a drag changes it.
 */
package com.tormero.camera.activity.camera.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.math.MathUtils;

import com.lb.library.DisplayUtil;
import com.lb.library.ViewUtil;
import com.tormero.base.ResourceIds;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.FuDataPreferences;

public class FloatingTakenButton extends View implements View.OnLayoutChangeListener {
    private final GestureDetector mGestureDetector;
    private final RectF mDrawBounds;
    /**
     * True until the first non-zero size arrives; onSizeChanged uses it so the starting position
     * is set a single time.
     */
    private boolean mNeedSetInitPosition = true;
    private final RectF mTakenButtonBounds;
    public boolean mGestureMoved;
    private final float mMinCheckSpacing;

    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            mGestureMoved = false;
            // Claiming the down event just inside the current circle (the ring when shown,
            // otherwise the bound button) lets touches elsewhere pass through, because a false
            // return here makes onTouchEvent decline the gesture.
            return isPointInCircle(mShown ? mDrawBounds : mTakenButtonBounds, e.getX(), e.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(!mGestureMoved) {
                mGestureMoved = true;
            }
            if(mShown) {
                // Scroll distances are previous position minus current, so subtracting them
                // follows the finger; the clamp keeps the whole ring inside this view.
                float x = MathUtils.clamp(mDrawBounds.left - distanceX, 0f, getWidth() - mDrawBounds.width());
                float y = MathUtils.clamp(mDrawBounds.top - distanceY, 0f, getHeight() - mDrawBounds.height());
                mDrawBounds.offsetTo(x, y);
            }else {
                // When hidden, the ring is centred on the bound button shifted by this step's
                // movement and then shown, with the new state persisted.
                float x = mTakenButtonBounds.centerX() - distanceX - mDrawBounds.width() / 2;
                float y = mTakenButtonBounds.centerY() - distanceY - mDrawBounds.height() / 2;
                mDrawBounds.offsetTo(x, y);
                setShown(true, true);
            }
            postInvalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mTakenButton != null) {
                mTakenButton.performClick();
            }
            return true;
        }
    };
    private TakenButton mTakenButton;
    private final Paint mPaint;
    private float mStrokeWidth;

    public FloatingTakenButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, mOnGestureListener);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mDrawBounds = new RectF();
        mTakenButtonBounds = new RectF();
        // This value becomes the side of the square draw bounds, so it is the ring's outer
        // diameter; with the 80dp default, mMinCheckSpacing is 40dp.
        float circleRadius = DisplayUtil.dp2px(context, 80);
        mStrokeWidth = DisplayUtil.dp2px(context, 5);
        if (attrs != null) {
            TypedArray array = getResources().obtainAttributes(attrs, ResourceIds.Styleable.floatingTakenButtonAttrs);
            mStrokeWidth = array.getDimension(1, mStrokeWidth);
            circleRadius = array.getDimension(0, circleRadius);
            array.recycle();
        }
        mPaint.setStrokeWidth(mStrokeWidth);
        mDrawBounds.set(0, 0, circleRadius, circleRadius);
        mMinCheckSpacing = circleRadius / 2;
        // The stored flag is applied without being written back, because the second argument is
        // false.
        setShown(FuDataPreferences.getInstance().getBoolean("float_shutter_button", false), false);
    }

    private boolean isPointInCircle(RectF rectF, float x, float y) {
        float circleX = rectF.centerX() - x;
        float circleY = rectF.centerY() - y;
        float circleRadius = rectF.width() / 2;
        // Squared distances are compared to avoid a square root; a point exactly on the edge
        // counts as outside.
        return circleX * circleX + circleY * circleY < circleRadius * circleRadius;
    }

    private boolean isTwoCircleCoincident() {
        float circleX = mDrawBounds.centerX() - mTakenButtonBounds.centerX();
        float circleY = mDrawBounds.centerY() - mTakenButtonBounds.centerY();
        // Centres closer than half the ring's width count as coincident, e.g. within 40dp for an
        // 80dp ring.
        return circleX * circleX + circleY * circleY < mMinCheckSpacing * mMinCheckSpacing;
    }

    private boolean mShown;
    private void setShown(boolean shown, boolean animation){
        if(mShown != shown) {
            mShown = shown;
            // Only changes made with the second argument true are persisted.
            if(animation) {
                FuDataPreferences.getInstance().putBoolean("float_shutter_button", shown);
            }
        }
    }

    public void bindTakeButton(TakenButton pTakenButton) {
        mTakenButton = pTakenButton;

        // Removing first keeps repeated binds from registering this listener twice.
        pTakenButton.removeOnLayoutChangeListener(this);
        pTakenButton.addOnLayoutChangeListener(this);
    }

    public int getCircleSize(){
        return (int) mDrawBounds.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mShown && isEnabled()) {
            canvas.drawCircle(mDrawBounds.centerX(), mDrawBounds.centerY(),
                    mDrawBounds.width() / 2 - mStrokeWidth / 2, mPaint);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Bounds are copied from the bound button's reported left, top, right and bottom, and they
        // stay empty until it has been laid out.
        mTakenButtonBounds.set(left, top, right, bottom);
    }

    public void onPreferenceChanged() {
        if(FuDataPreferences.getInstance().getBoolean("float_shutter_button", false)){
            // mShown is set directly so the preference is not written again; once laid out, the
            // ring moves back to the right edge, centred at 45% of the height.
            mShown = true;
            ViewUtil.runWhenLaidOut(this, () -> {
                mDrawBounds.offsetTo(getWidth() - mDrawBounds.width(), getHeight() * 0.45f - mDrawBounds.height() / 2);
            });
        } else {
            mShown = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w > 0 && h > 0 && mNeedSetInitPosition) {
            mNeedSetInitPosition = false;
            // Example: in a 1080 x 1920 view with a 240 px ring, the ring goes to x 840, y 864 -
            // 120 = 744.
            mDrawBounds.offsetTo(w - mDrawBounds.width(), h * 0.45f - mDrawBounds.height() / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the bound button has bounds, every touch is declined.
        if(mTakenButtonBounds.isEmpty()){
            return false;
        }
        boolean consume = false;
        if(isEnabled()) {
            consume = mGestureDetector.onTouchEvent(event);
        }
        // The drop check runs on up or cancel after any scroll, whether or not the detector
        // consumed this event.
        if(mGestureMoved
                && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)){
            boolean show = !isTwoCircleCoincident();
            if(mShown != show) {
                setShown(show, true);
                postInvalidate();
            }
        }
        return consume;
    }

    public void setWhiteTheme(boolean pIsWhiteTheme) {
        // A white theme draws the ring in 0xffff75a0, otherwise in opaque white.
        mPaint.setColor(pIsWhiteTheme ? 0xffff75a0 : 0xffffffff);
        invalidate();
    }
}
