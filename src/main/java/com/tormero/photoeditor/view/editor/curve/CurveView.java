/*
 * Draws a square grid with four tone curves and lets the user edit one of them by touch. Each
 * channel has its own ColorAdjustHelper; setColorAdjustType picks the current one, and
 * currentAdjustDotList is that helper's own dot list, so touch edits change the helper directly.
 * Every touch event then recomputes the current helper's lookup table, hands all four tables to
 * the listener, rebuilds the current path and redraws. Dot values live in 0..255 curve space and
 * are converted to screen coordinates through bgRect, so all paths are rebuilt whenever the size
 * changes.
 */
package com.tormero.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;

import java.util.List;

/*
 *  自定义曲线调整View
 */
public class CurveView extends View {
    /**
     * Fraction of the neighbouring-point span used to offset Bezier control points in setPath; 0
     * would put the control points on the dots and give straight segments.
     */
    private final static float SMOOTHNESS = 0.2f;

    public interface OnCurveChangeListener {
        /**
         * Receives the four live 256-entry tables in combined, red, green, blue order; the arrays
         * belong to the helpers and are rewritten on later edits.
         */
        void onCurveChanged(float[] rgbValues, float[] rValues, float[] gValues, float[] bValues);
    }

    private Paint bgPaint;
    private Paint pathPaint;
    private Paint pointPaint;
    private RectF bgRect = new RectF();
    private OnCurveChangeListener onCurveChangeListener;
    /**
     * The grid rectangle bgRect is inset from the view by these paddings, which the coordinate
     * conversions also use directly.
     */
    private float paddingVertical = DensityUtils.dp2px(getContext(), 50.0f);
    private float paddingHorizontal = DensityUtils.dp2px(getContext(), 20.0f);
    private int viewWidth;
    private int viewHeight;

    private ColorAdjustHelper wColorAdjustHelper = new ColorAdjustHelper(ChannelType.RGB);
    private ColorAdjustHelper rColorAdjustHelper = new ColorAdjustHelper(ChannelType.R);
    private ColorAdjustHelper gColorAdjustHelper = new ColorAdjustHelper(ChannelType.G);
    private ColorAdjustHelper bColorAdjustHelper = new ColorAdjustHelper(ChannelType.B);
    /**
     * Always one of the four helpers above; starts as the combined curve.
     */
    private ColorAdjustHelper currentColorAdjustHelper;
    /**
     * Dot chosen by the last touch-down, or null; drawn with a black centre.
     */
    private AdjustDot currentAdjustDot;
    /**
     * Same list object as the current helper's dots, replaced whenever the channel changes.
     */
    private List<AdjustDot> currentAdjustDotList;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public boolean getCurrentAdjustIsDefault() {
        return currentColorAdjustHelper.isDefault();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(bgRect, bgPaint);
        // Diagonal reference line for the unchanged curve, from bottom-left to top-right, then
        // three inner lines each way splitting the grid into quarters.
        canvas.drawLine(bgRect.left, bgRect.bottom, bgRect.right, bgRect.top, bgPaint);
        for (int i = 0; i < 3; i++) {
            canvas.drawLine(bgRect.left + (bgRect.width() / 4) * (i + 1), bgRect.top, bgRect.left + (bgRect.width() / 4) * (i + 1), bgRect.bottom, bgPaint);
            canvas.drawLine(bgRect.left, bgRect.top + (bgRect.height() / 4) * (i + 1), bgRect.right, bgRect.top + (bgRect.height() / 4) * (i + 1), bgPaint);
        }
        // Non-current curves go first, so the current curve and its dots, drawn afterwards, stay
        // on top.
        drawAdjustPath(canvas, bColorAdjustHelper);
        drawAdjustPath(canvas, gColorAdjustHelper);
        drawAdjustPath(canvas, rColorAdjustHelper);
        drawAdjustPath(canvas, wColorAdjustHelper);
        pathPaint.setColor(currentColorAdjustHelper.getColor());
        canvas.drawPath(currentColorAdjustHelper.getCurvePath(), pathPaint);
        for (AdjustDot adjustDot : currentAdjustDotList) {
            pointPaint.setColor(currentColorAdjustHelper.getColor());
            canvas.drawCircle(pixelXToPointX(adjustDot.getPixelX()), pixelYToPointY(adjustDot.getPixelY()), DensityUtils.dp2px(getContext(), 6.0f), pointPaint);
            if (adjustDot == currentAdjustDot) {
                pointPaint.setColor(Color.BLACK);
                canvas.drawCircle(pixelXToPointX(adjustDot.getPixelX()), pixelYToPointY(adjustDot.getPixelY()), DensityUtils.dp2px(getContext(), 4.0f), pointPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
        // bgRect is empty until the first size change, so paths built in init collapse to one
        // point and must be rebuilt here with the real grid.
        bgRect.set(paddingHorizontal, paddingVertical, w - paddingHorizontal, h - paddingVertical);
        setPath(wColorAdjustHelper);
        setPath(rColorAdjustHelper);
        setPath(gColorAdjustHelper);
        setPath(bColorAdjustHelper);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchUp(event);
                break;
        }
        // Runs after every event, including ones that changed nothing, so the listener is called
        // on each touch event.
        setColorLevels(currentColorAdjustHelper);
        setPath(currentColorAdjustHelper);
        invalidate();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    public void reset() {
        // Only the current channel returns to the identity curve; the other three keep their dots.
        currentColorAdjustHelper.reset();
        currentAdjustDot = null;
        setColorLevels(currentColorAdjustHelper);
        setPath(currentColorAdjustHelper);
        invalidate();
    }

    public void setColorAdjustType(ChannelType type) {
        switch (type) {
            case RGB:
                currentColorAdjustHelper = wColorAdjustHelper;
                break;
            case R:
                currentColorAdjustHelper = rColorAdjustHelper;
                break;
            case G:
                currentColorAdjustHelper = gColorAdjustHelper;
                break;
            case B:
                currentColorAdjustHelper = bColorAdjustHelper;
                break;
        }
        currentAdjustDotList = currentColorAdjustHelper.getDots();
        currentAdjustDot = null;
        // Null skips recomputing any table, but the listener still receives all four current
        // tables.
        setColorLevels(null);
        invalidate();
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        onCurveChangeListener = listener;
    }

    private void init() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setColor(0x4debe9e5);
        bgPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.BLACK);
        pointPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));
        /**
         * 初始化默认值
         */
        currentColorAdjustHelper = wColorAdjustHelper;
        currentAdjustDotList = currentColorAdjustHelper.getDots();
        currentAdjustDot = null;
        setPath(wColorAdjustHelper);
        setPath(rColorAdjustHelper);
        setPath(gColorAdjustHelper);
        setPath(bColorAdjustHelper);
        setColorLevels(null);
    }

    private void drawAdjustPath(Canvas canvas, ColorAdjustHelper colorAdjustHelper) {
        if (colorAdjustHelper != currentColorAdjustHelper) {
            // An untouched channel curve is drawn opaque, an edited one at alpha 125 of 255.
            if (colorAdjustHelper.isDefault()) {
                pathPaint.setColor(colorAdjustHelper.getColor());
            } else {
                pathPaint.setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(colorAdjustHelper.getColor(), 125));
            }
            canvas.drawPath(colorAdjustHelper.getCurvePath(), pathPaint);
        }
    }

    private AdjustDot calculateDownInAdjustDot(float downX, float downY) {
        RectF rectF = new RectF();
        for (AdjustDot dot : currentAdjustDotList) {
            // Hit area is a 48-pixel square centred on the dot, in raw screen pixels; the first
            // dot in list order whose square holds the touch wins.
            rectF.set(pixelXToPointX(dot.getPixelX()) - 24, pixelYToPointY(dot.getPixelY()) - 24, pixelXToPointX(dot.getPixelX()) + 24, pixelYToPointY(dot.getPixelY()) + 24);
            if (rectF.contains(downX, downY)) {
                return dot;
            }
        }
        return null;
    }

    private boolean canBeCreatedAdjustDot(float downX, float downY) {
        if (!bgRect.contains(downX, downY)) {
            return false;
        }
        RectF rectF = new RectF();
        for (AdjustDot dot : currentAdjustDotList) {
            // Blocks creation in a full-height strip within 12 curve units of any existing dot,
            // e.g. a dot at x = 100 blocks taps mapping to 88 to 112, so dots stay apart in x.
            rectF.set(pixelXToPointX(dot.getPixelX() - 12), bgRect.top, pixelXToPointX(dot.getPixelX() + 12), bgRect.bottom);
            if (rectF.contains(downX, downY)) {
                return false;
            }
        }
        return true;
    }

    private int calculateCreateIndex(AdjustDot adjustDot) {
        // Counts the leading dots with smaller x, giving the insertion index that keeps the list
        // sorted; e.g. new x 100 among 0, 60, 255 gives index 2.
        int index = 0;
        for (AdjustDot dot : currentAdjustDotList) {
            if (adjustDot.getPixelX() > dot.getPixelX()) {
                index++;
            } else {
                break;
            }
        }
        return index;
    }

    private boolean checkMoveToDelete(float touchY) {
        // Uses the view's own bounds, not the grid, so the finger must be dragged past the top or
        // bottom edge of the whole view.
        if (touchY <= 0 || touchY >= getHeight()) {
            return true;
        }
        return false;
    }

    private float checkMovePointX(RectF rectF, float touchX) {
        // Clamps the touch into rectF; with a zero-width rectF the x is pinned to that single
        // value.
        if (touchX < rectF.left) {
            touchX = rectF.left;
        }
        if (touchX > rectF.right) {
            touchX = rectF.right;
        }
        return touchX;
    }

    private float checkMovePointY(RectF rectF, float touchY) {
        if (touchY < rectF.top) {
            touchY = rectF.top;
        }
        if (touchY > rectF.bottom) {
            touchY = rectF.bottom;
        }
        return touchY;
    }

    private float pixelXToPointX(int pixelX) {
        // Linear map from 0..255 onto the grid, e.g. with paddingHorizontal 20 and grid width 255,
        // pixelX 100 lands at 120; paddingHorizontal equals bgRect.left once onSizeChanged has
        // run.
        return paddingHorizontal + ((pixelX / 255f) * bgRect.width());
    }

    private float pixelYToPointY(int pixelY) {
        // Y is flipped so 0 sits on the grid bottom and 255 on its top.
        return bgRect.bottom - ((pixelY / 255f) * bgRect.height());
    }

    private int pointXToPixelX(float pointX) {
        // Inverse of pixelXToPointX, truncating toward zero; both callers pass points already
        // inside the grid, so results stay in 0..255.
        return (int) (((pointX - paddingHorizontal) / bgRect.width()) * 255);
    }

    private int pointYToPixelY(float pointY) {
        // Since bgRect.bottom = paddingVertical + height, this equals (bottom - pointY) / height *
        // 255; e.g. top 50, height 255: pointY 50 gives 255 and pointY 305 gives 0.
        return (int) (((bgRect.height() - pointY + paddingVertical) / bgRect.height()) * 255);
    }

    private void touchDown(MotionEvent event) {
        currentAdjustDot = calculateDownInAdjustDot(event.getX(), event.getY());
        // A touch near an existing dot selects it; otherwise a new dot is made only inside the
        // grid, away from other dots, and while fewer than 12 exist, so a curve holds at most 12
        // dots.
        if (currentAdjustDot == null && canBeCreatedAdjustDot(event.getX(), event.getY()) && currentAdjustDotList.size() < 12) {
            currentAdjustDot = new AdjustDot(pointXToPixelX(event.getX()), pointYToPixelY(event.getY()));
            // Inserting in x order keeps each dot's list neighbours valid for touchMove and
            // setPath.
            currentAdjustDotList.add(calculateCreateIndex(currentAdjustDot), currentAdjustDot);
        }
    }

    private void touchMove(MotionEvent event) {
        if (currentAdjustDot != null) {
            RectF moveRectF = new RectF();
            int dotIndex = currentAdjustDotList.indexOf(currentAdjustDot);
            // The first and last dots are pinned to the left and right grid edges and may move
            // only vertically.
            if (dotIndex == 0) {
                moveRectF.set(bgRect.left, bgRect.top, bgRect.left, bgRect.bottom);
            } else if (dotIndex == currentAdjustDotList.size() - 1) {
                moveRectF.set(bgRect.right, bgRect.top, bgRect.right, bgRect.bottom);
            } else {
                // Interior dots stay at least 12 curve units from each neighbour, which preserves
                // the x order of the list.
                moveRectF.set(pixelXToPointX(currentAdjustDotList.get(dotIndex - 1).getPixelX() + 12), bgRect.top,
                        pixelXToPointX(currentAdjustDotList.get(dotIndex + 1).getPixelX() - 12), bgRect.bottom);
            }
            // Only interior dots can be removed; the two end dots always remain, which
            // updateLookupTable relies on.
            if (dotIndex != 0 && dotIndex != currentAdjustDotList.size() - 1 && checkMoveToDelete(event.getY())) {
                currentAdjustDotList.remove(currentAdjustDot);
                currentAdjustDot = null;
            } else {
                float movePointX = checkMovePointX(moveRectF, event.getX());
                float movePointY = checkMovePointY(moveRectF, event.getY());
                // The clamped point is converted back to curve units, so the stored values stay
                // inside 0..255.
                currentAdjustDot.setPixelX(pointXToPixelX(movePointX));
                currentAdjustDot.setPixelY(pointYToPixelY(movePointY));
            }
        }
    }

    private void touchUp(MotionEvent event) {

    }

    private void setColorLevels(ColorAdjustHelper currentHelper) {
        // Updates only the given helper's table; the other three are passed on as last computed.
        if (currentHelper != null) {
            currentHelper.updateLookupTable();
        }
        if (onCurveChangeListener != null) {
            onCurveChangeListener.onCurveChanged(wColorAdjustHelper.getLookupTable(), rColorAdjustHelper.getLookupTable(),
                    gColorAdjustHelper.getLookupTable(), bColorAdjustHelper.getLookupTable());
        }
    }

    /**
     * Rebuilds a helper's path in screen coordinates as cubic Bezier segments through its dots in
     * list order. For the segment ending at cur, cp1 = prev + (cur - prevPrev) * SMOOTHNESS and
     * cp2 = cur - (next - prev) * SMOOTHNESS, with missing neighbours at the ends replaced by the
     * nearest dot. The drawn path only approximates the CubicSpline used for the lookup table.
     */
    private void setPath(ColorAdjustHelper colorAdjustHelper) {
        Path path = colorAdjustHelper.getCurvePath();
        List<AdjustDot> adjustDotList = colorAdjustHelper.getDots();
        path.reset();
        PointF prev = new PointF(Float.NaN, Float.NaN);
        PointF prevPrev = new PointF(Float.NaN, Float.NaN);
        PointF cur = new PointF(Float.NaN, Float.NaN);
        PointF next = new PointF(Float.NaN, Float.NaN);
        int adjustDotCount = adjustDotList.size();
        for (int i = 0; i < adjustDotCount; i++) {
            // The NaN checks fill cur, prev and prevPrev only on the first pass; later passes
            // reuse the values shifted at the end of the loop.
            if (Float.isNaN(cur.x)) {
                AdjustDot adjustDot = adjustDotList.get(i);
                cur.x = pixelXToPointX(adjustDot.getPixelX());
                cur.y = pixelYToPointY(adjustDot.getPixelY());
            }
            if (Float.isNaN(prev.x)) {
                if (i > 0) {
                    AdjustDot adjustDot = adjustDotList.get(i - 1);
                    prev.x = pixelXToPointX(adjustDot.getPixelX());
                    prev.y = pixelYToPointY(adjustDot.getPixelY());
                } else {
                    prev.x = cur.x;
                    prev.y = cur.y;
                }
            }
            if (Float.isNaN(prevPrev.x)) {
                if (i > 1) {
                    AdjustDot adjustDot = adjustDotList.get(i - 2);
                    prevPrev.x = pixelXToPointX(adjustDot.getPixelX());
                    prevPrev.y = pixelYToPointY(adjustDot.getPixelY());
                } else {
                    prevPrev.x = prev.x;
                    prevPrev.y = prev.y;
                }
            }
            if (i < adjustDotCount - 1) {
                AdjustDot adjustDot = adjustDotList.get(i + 1);
                next.x = pixelXToPointX(adjustDot.getPixelX());
                next.y = pixelYToPointY(adjustDot.getPixelY());
            } else {
                next.x = cur.x;
                next.y = cur.y;
            }
            if (i == 0) {
                path.moveTo(cur.x, cur.y);
            } else {
                float cp1x = prev.x + (cur.x - prevPrev.x) * SMOOTHNESS;
                float cp1y = prev.y + (cur.y - prevPrev.y) * SMOOTHNESS;
                float cp2x = cur.x - (next.x - prev.x) * SMOOTHNESS;
                float cp2y = cur.y - (next.y - prev.y) * SMOOTHNESS;
                // Control points are clamped into the grid so the drawn curve cannot bulge outside
                // it.
                if (cp1x < bgRect.left) cp1x = bgRect.left;
                if (cp1x > bgRect.right) cp1x = bgRect.right;
                if (cp1y < bgRect.top) cp1y = bgRect.top;
                if (cp1y > bgRect.bottom) cp1y = bgRect.bottom;
                if (cp2x < bgRect.left) cp2x = bgRect.left;
                if (cp2x > bgRect.right) cp2x = bgRect.right;
                if (cp2y < bgRect.top) cp2y = bgRect.top;
                if (cp2y > bgRect.bottom) cp2y = bgRect.bottom;
                // Example with only the two default dots on a grid from (20, 50) to (275, 305):
                // cp1 = (71, 254) and cp2 = (224, 101), both on the diagonal, so the path is a
                // straight line.
                path.cubicTo(cp1x, cp1y, cp2x, cp2y, cur.x, cur.y);
            }
            // Shift the window one dot forward; cur takes next, which on the last pass is cur
            // itself.
            prevPrev.x = prev.x;
            prevPrev.y = prev.y;
            prev.x = cur.x;
            prev.y = cur.y;
            cur.x = next.x;
            cur.y = next.y;
        }
    }
}
