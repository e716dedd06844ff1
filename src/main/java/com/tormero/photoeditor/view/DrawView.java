/*
 * Records finger strokes and shapes on a transparent overlay, with undo, redo and a saved base
 * layer. Each ACTION_DOWN creates a StrokePath from the current pen settings and pushes it on
 * currentPaths. MOVE and UP events then extend or reshape the top path. FrontView draws only the
 * stroke in progress, while BackView redraws lastPaths and then currentPaths inside one offscreen
 * layer, so eraser strokes can clear earlier ones. Undo and redo move paths between currentPaths
 * and trashPaths, and saveState folds currentPaths into lastPaths, where undo no longer reaches
 * them. All paths share the single paint field, which StrokePath.draw reconfigures on each call.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.view.draw.VectorMath;

import java.util.Iterator;
import java.util.Stack;

/**
 * 绘图控件
 */
public class DrawView extends FrameLayout {

    private FrontView mFrontView;
    private BackView mBackView;
    private PorterDuffXfermode porterDuffXfermode;

    // 画笔透明度，百分比
    private int opacity = 100;

    public enum PenStyle {
        ERASER, PEN, DASH, BLUR, LINE, RECT, OVAL, ARROW
    }

    /**
     * Last kept touch point; for shape styles it stays at the touch-down point for the whole
     * gesture.
     */
    private float lastX = 0, lastY = 0;
    private Paint paint;

    /**
     * Strokes that undo can pop; while a gesture is active the top element is the stroke being
     * drawn.
     */
    private Stack<StrokePath> currentPaths = new Stack<>();
    /**
     * Strokes moved here by saveState; they are drawn beneath currentPaths and are untouched by
     * undo, redo and clearPath.
     */
    private Stack<StrokePath> lastPaths = new Stack<>();
    /**
     * Undone strokes waiting for redo; a new ACTION_DOWN, clearPath or saveState empties it.
     */
    private Stack<StrokePath> trashPaths = new Stack<>();

    public PenStyle penStyle;
    /**
     * Stroke width in pixels, already converted from dp by setPenSize.
     */
    public int penSize;

    private int penColor;
    private boolean drawEnable;

    private OnPathStackChangedListener pathStackChanged;
    private OnTouchDownListener onTouchDownListener;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // DST_OUT removes destination pixels wherever the eraser paints, which lets an ERASER
        // stroke cut through earlier strokes in BackView's layer.
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        setPenColor(0xFF00FFFF);
        // setPenSize converts these 10 dp to pixels using the context's display density.
        setPenSize(10);
        setPenStyle(PenStyle.PEN);

        // BackView is added first so FrontView, added second, draws on top; both fill the layout,
        // since -1 is MATCH_PARENT.
        mBackView = new BackView(context);
        mBackView.setLayoutParams(new LayoutParams(-1, -1));
        addView(mBackView);

        mFrontView = new FrontView(context);
        mFrontView.setLayoutParams(new LayoutParams(-1, -1));
        addView(mFrontView);
    }

    /**
     * Discards current and undone strokes but keeps lastPaths, so strokes folded in by saveState
     * stay visible.
     */
    public void clearPath() {
        currentPaths.clear();
        trashPaths.clear();
        invalidatePath(true);

        if (pathStackChanged != null) {
            pathStackChanged.onStackChanged(currentPaths.size(), trashPaths.size());
        }
    }

    public int getPenSize() {
        return penSize;
    }

    public PenStyle getPenStyle() {
        return penStyle;
    }

    /**
     * true means the committed paths changed, so BackView redraws and FrontView refreshes. With
     * false only the live stroke changed, so FrontView alone refreshes. The eraser is the
     * exception: DST_OUT has nothing to clear on FrontView's own empty canvas, so BackView redraws
     * instead, since the stroke is already in currentPaths.
     */
    public void invalidatePath(boolean changed) {
        if (changed) {
            mBackView.invalidate();
        } else {
            if (penStyle == PenStyle.ERASER) {
                mBackView.invalidate();
                return;
            }
        }
        mFrontView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets touches pass to the views below.
        if (!drawEnable) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchDownListener != null) {
                    onTouchDownListener.onTouchDown();
                }
                lastX = event.getX();
                lastY = event.getY();
                // The new stroke is pushed at once, so BackView also draws it whenever it redraws
                // during the gesture.
                StrokePath sp = new StrokePath();
                sp.configure(penSize, penColor, opacity, penStyle);
                currentPaths.push(sp);
                mFrontView.setPath(sp);

                // Freehand styles need a start point for curveTo; shape styles rebuild their whole
                // path on every move, so they skip it.
                if (penStyle == PenStyle.ERASER || penStyle == PenStyle.PEN || penStyle == PenStyle.DASH || penStyle == PenStyle.BLUR) {
                    currentPaths.peek().startAt(lastX, lastY);
                }

                invalidatePath(false);

                // Starting a new stroke discards the redo history.
                trashPaths.clear();

                if (pathStackChanged != null) pathStackChanged.onStackChanged(currentPaths.size(), trashPaths.size());
                break;
            case MotionEvent.ACTION_MOVE:
                // Shapes keep lastX/lastY at the touch-down point, so each move redraws the shape
                // from that anchor to the finger rather than adding segments.
                if (penStyle == PenStyle.LINE) {
                    currentPaths.peek().drawLine(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.RECT) {
                    currentPaths.peek().drawRect(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.OVAL) {
                    currentPaths.peek().drawOval(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.ARROW) {
                    currentPaths.peek().drawArrow(lastX, lastY, event.getX(), event.getY());
                } else {

                    // Moves under 4 px on both axes are ignored. Otherwise the previous point
                    // becomes the control point and the midpoint becomes the end: moving from
                    // (10,10) to (20,14) gives quadTo(10,10,15,12), and (20,14) is kept as the
                    // next control point.
                    if (Math.abs(event.getX() - lastX) >= 4
                            || Math.abs(event.getY() - lastY) >= 4) {
                        StrokePath path = currentPaths.peek();
                        path.curveTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);

                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }

                invalidatePath(false);
                break;
            case MotionEvent.ACTION_UP:
                if (penStyle == PenStyle.LINE) {
                    currentPaths.peek().drawLine(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.RECT) {
                    currentPaths.peek().drawRect(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.OVAL) {
                    currentPaths.peek().drawOval(lastX, lastY, event.getX(), event.getY());
                } else if (penStyle == PenStyle.ARROW) {
                    currentPaths.peek().drawArrow(lastX, lastY, event.getX(), event.getY());
                } else {
                    // Ends the freehand curve at the midpoint between the last kept point and the
                    // lift point.
                    StrokePath path = currentPaths.peek();
                    path.curveTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
                }

                // Clearing the live path hands the finished stroke to BackView, which redraws it
                // with the rest of currentPaths.
                mFrontView.setPath(null);
                invalidatePath(true);
                break;
        }
        // Always true here, since the disabled case returned earlier; returning true on
        // ACTION_DOWN is what makes Android deliver the following MOVE and UP events.
        return drawEnable;
    }

    /**
     * Precondition: trashPaths must be non-empty, since Stack.pop throws EmptyStackException on an
     * empty stack.
     */
    public void redo() {
        StrokePath sp = trashPaths.pop();
        currentPaths.add(sp);
        if (pathStackChanged != null) {
            pathStackChanged.onStackChanged(currentPaths.size(), trashPaths.size());
        }
        invalidatePath(true);
    }

    /**
     * Moves every current stroke into lastPaths in order, so they stay drawn underneath but can no
     * longer be undone; the listener then reports 0 and 0.
     */
    public void saveState() {
        lastPaths.addAll(currentPaths);
        currentPaths.clear();
        trashPaths.clear();
        if (pathStackChanged != null) {
            pathStackChanged.onStackChanged(currentPaths.size(), trashPaths.size());
        }
    }

    public void setDrawEnable(boolean enabled) {
        drawEnable = enabled;
    }

    public void setOnPathStackChanged(OnPathStackChangedListener l) {
        pathStackChanged = l;
    }

    public void setOnTouchDownListener(OnTouchDownListener l) {
        onTouchDownListener = l;
    }

    public void setPenAlpha(int alpha) {
        opacity = alpha;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void setPenSize(int size) {
        // Stored in pixels; for example, 10 dp becomes 30 px at a density of 3.
        penSize = DensityUtils.dp2px(getContext(), size);
    }

    public void setPenStyle(PenStyle style) {
        penStyle = style;
    }

    /**
     * Precondition: currentPaths must be non-empty; lastPaths is never popped here, so strokes
     * kept by saveState cannot be undone.
     */
    public void undo() {
        StrokePath sp = currentPaths.pop();
        trashPaths.add(sp);
        if (pathStackChanged != null) pathStackChanged.onStackChanged(currentPaths.size(), trashPaths.size());
        invalidatePath(true);
    }

    public class BackView extends View {

        public BackView(Context context) {
            super(context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // All strokes are drawn into one offscreen layer, so an eraser's DST_OUT clears only
            // earlier strokes in that layer and not what lies behind this view; restoreToCount
            // then composites the layer back.
            int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

            // lastPaths is drawn first, so saved strokes sit below current ones and current eraser
            // strokes can erase them.
            Iterator lastIterator = DrawView.this.lastPaths.iterator();
            while (lastIterator.hasNext()) {
                StrokePath lastPath = (StrokePath) lastIterator.next();
                lastPath.draw(canvas, paint);
            }

            Iterator currentIterator = currentPaths.iterator();
            while (currentIterator.hasNext()) {
                StrokePath currentPath = (StrokePath) currentIterator.next();
                currentPath.draw(canvas, paint);
            }

            canvas.restoreToCount(saveCount);
        }
    }

    public class FrontView extends View {

        private StrokePath path;

        public FrontView(Context context) {
            super(context);
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null between gestures, because onTouchEvent clears it on ACTION_UP.
            if (path != null) {
                path.draw(canvas, paint);
            }
        }

        public void setPath(StrokePath path) {
            this.path = path;
        }
    }

    /**
     * One stroke or shape whose style, width, colour and opacity are captured at touch-down, so
     * later pen changes leave it as drawn.
     */
    public class StrokePath {

        private PenStyle style;
        private int strokeWidth;
        private int color;
        private int alpha;
        private Path path;
        private RectF bounds;

        public StrokePath() {
            path = new Path();
        }

        public void startAt(float x, float y) {
            path.moveTo(x, y);
        }

        public void curveTo(float startX, float startY, float endX, float endY) {
            path.quadTo(startX, startY, endX, endY);
        }

        public void configure(int width, int color, int alpha, PenStyle style) {
            // Eraser strokes are twice the pen width; for example, 30 px gives a 60 px eraser.
            strokeWidth = style == PenStyle.ERASER ? width * 2 : width;
            this.color = color;
            this.alpha = alpha;
            this.style = style;
        }

        /**
         * Every paint property used is reset here, because the shared paint still carries whatever
         * the previous stroke set.
         */
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);

            if (style == PenStyle.ERASER) {
                // The eraser always removes at full strength, whatever the opacity setting.
                paint.setAlpha(255);
                paint.setXfermode(porterDuffXfermode);
            } else {
                // Opacity is a percentage mapped to 0–255; for example, 50 gives (int)(0.5 * 255)
                // = 127.
                paint.setAlpha((int) (alpha / 100.0f * 255));
                paint.setXfermode(null);
            }

            if (style == PenStyle.DASH) {
                // Dashes and gaps are each twice the stroke width; for example, a 20 px width
                // gives 40 px on and 40 px off.
                PathEffect effect = new DashPathEffect(new float[]{strokeWidth * 2, strokeWidth * 2}, 0);
                paint.setPathEffect(effect);
            } else {
                paint.setPathEffect(null);
            }

            // Blur draws twice: first a halo four times as wide with a blur radius of twice the
            // width, then a white core at normal width with the mask filter removed, so the mask
            // does not carry over to later strokes.
            if (style == PenStyle.BLUR) {
                paint.setStrokeWidth(strokeWidth * 4);
                paint.setColor(color);
                MaskFilter bmf = new BlurMaskFilter(strokeWidth * 2, BlurMaskFilter.Blur.NORMAL);
                paint.setMaskFilter(bmf);
                paint.setAlpha((int) (alpha / 100.0f * 255));
                canvas.drawPath(path, paint);

                paint.setStrokeWidth(strokeWidth);
                paint.setColor(0xFFFFFFFF);
                paint.setMaskFilter(null);
                paint.setAlpha((int) (alpha / 100.0f * 255));
            }
            canvas.drawPath(path, paint);
        }

        public void drawLine(float startX, float startY, float endX, float endY) {
            // rewind empties the path but keeps its storage, so the line is rebuilt on each move
            // instead of added to.
            path.rewind();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
        }

        public void drawRect(float startX, float startY, float endX, float endY) {
            path.rewind();
            // The RectF is allocated once per stroke and reused on later moves.
            if (bounds == null) {
                bounds = new RectF(startX, startY, endX, endY);
            } else {
                bounds.set(startX, startY, endX, endY);
            }
            // Corners are rounded with a 3 px radius.
            path.addRoundRect(bounds, 3, 3, Path.Direction.CCW);
        }

        public void drawOval(float startX, float startY, float endX, float endY) {
            path.rewind();
            if (bounds == null) {
                bounds = new RectF(startX, startY, endX, endY);
            } else {
                bounds.set(startX, startY, endX, endY);
            }
            path.addOval(bounds, Path.Direction.CCW);
        }

        public void drawArrow(float startX, float startY, float endX, float endY) {
            // The head size comes from the view's penSize. With h as half of it and l as all of
            // it, a = atan(0.5), about 0.464 rad, and c = hypot(h, l), about 1.118 times the
            // width; for penSize 30, c is about 33.5.
            float lineWidth = 1f * penSize;
            path.rewind();
            double h = (lineWidth / 2f);
            double l = lineWidth;
            double a = Math.atan(h / l);
            double c = Math.hypot(h, l);
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            double rightEndX = endX;
            double rightEndY = endY;
            // The two head corners are the tip minus the vectors VectorMath.rotateAndScale returns
            // for the shaft direction with angles +a and -a and scale c.
            double cosXY[] = VectorMath.rotateAndScale((endX - startX), (endY - startY), a, true, c);
            double leftEndX = cosXY[0];
            double leftEndY = cosXY[1];
            cosXY = VectorMath.rotateAndScale((endX - startX), (endY - startY), -a, true, c);
            double rh = cosXY[0];
            double rl = cosXY[1];
            // A new contour starts at the tip, so close() joins the second corner back to the tip
            // and the head forms a closed triangle.
            path.moveTo(endX, endY);
            path.lineTo((float) (rightEndX - rh), (float) (rightEndY - rl));
            path.lineTo((float) (rightEndX - leftEndX), (float) (rightEndY - leftEndY));
            path.close();
        }
    }

    public interface OnPathStackChangedListener {
        /**
         * undoSize is the size of currentPaths and redoSize the size of trashPaths.
         */
        void onStackChanged(int undoSize, int redoSize);
    }

    public interface OnTouchDownListener {
        void onTouchDown();
    }
}
