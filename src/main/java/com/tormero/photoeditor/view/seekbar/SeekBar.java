/*
 * An abstract horizontal slider that turns touches on a track into an integer progress from 0 to
 * maxProgress and reports each change to a listener. onSizeChanged lays out the track, vertically
 * centred and inset by padding plus the thumb shadow radius, and setThumbRect then places the
 * thumb and its shadow from progress, mirrored in right-to-left layouts. onTouchEvent starts a
 * drag on a touch inside the thumb or the full-height touch band, and each move maps x back to
 * progress. maxProgress and the size fields stay zero unless a subclass sets them, and subclasses
 * supply the three drawing steps.
 */
package com.tormero.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.utils.RtlUtils;

public abstract class SeekBar extends View {

    protected int viewWidth;
    protected int viewHeight;
    protected int maxProgress;
    protected int progress;

    /**
     * The drawn track; its left, right and width drive both the touch-to-progress mapping and the
     * thumb position.
     */
    protected final Rect backgroundRect = new Rect();
    protected final Rect thumbRect = new Rect();
    protected final Rect thumbShadowRect = new Rect();
    /**
     * The same horizontal span as the track but the full view height, so a tap above or below the
     * thin track still counts.
     */
    protected final RectF backgroundTouchRectF = new RectF();

    protected int progressHeight;
    protected int progressRadius;
    protected int thumbRadius;
    protected int thumbShadowRadius;

    /**
     * True from an accepted ACTION_DOWN until up, cancel or a second pointer; onTouchEvent returns
     * it, so the view keeps the gesture only while dragging.
     */
    protected boolean isDrag;
    /**
     * Only stored here; setting it triggers a redraw.
     */
    protected boolean isDoubleOri;

    private SeekBarChangeListener listener;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clamps x to the track before mapping it, so a drag past either end pins progress at 0 or
     * maxProgress; reports fromUser as true.
     */
    private void setProgress(float eventX) {
        if (eventX < backgroundRect.left) {
            eventX = backgroundRect.left;
        } else if (eventX > backgroundRect.right) {
            eventX = backgroundRect.right;
        }
        // Example: track 20..220 (width 200), maxProgress 100, x 70 gives (70-20)/200*100 = 25, or
        // (220-70)/200*100 = 75 in RTL; the int cast truncates.
        this.progress = RtlUtils.isRtl() ? (int) ((backgroundRect.right - eventX) / backgroundRect.width() * maxProgress) :
                (int) ((eventX - backgroundRect.left) / backgroundRect.width() * maxProgress);
        setThumbRect();
        invalidate();

        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }

    protected abstract void drawBackground(Canvas canvas);

    protected abstract void drawProgress(Canvas canvas);

    protected abstract void drawThumb(Canvas canvas);

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In any mode other than EXACTLY, AT_MOST included, the offered size is ignored: width
        // becomes the screen width and height the shadow diameter plus 20 px.
        int minWidth = ScreenUtils.getScreenWidth(getContext());
        int minHeight = thumbShadowRadius * 2 + 20;

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : minWidth,
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : minHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // Insetting by the shadow radius keeps the thumb shadow inside the view at both ends;
        // width 300, no padding, shadow 15 gives a track from 15 to 285.
        int left = getPaddingLeft() + thumbShadowRadius;
        int top = (viewHeight - progressHeight) / 2;
        int right = viewWidth - getPaddingRight() - thumbShadowRadius;
        int bottom = top + progressHeight;
        backgroundRect.set(left, top, right, bottom);
        backgroundTouchRectF.set(left, 0, right, h);
        // The thumb depends on the track bounds just set, so it has to be recomputed after every
        // size change.
        setThumbRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch on the thumb only starts the drag and keeps the current progress, while
                // a touch elsewhere in the band also jumps progress to the finger.
                if (thumbRect.contains((int) event.getX(), (int) event.getY())) {
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                    isDrag = true;
                    invalidate();
                } else if (backgroundTouchRectF.contains((int) event.getX(), (int) event.getY())) {
                    if (listener != null) {
                        listener.onStartTrackingTouch(this);
                    }
                    isDrag = true;
                    setProgress(event.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrag) {
                    setProgress(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down ends the drag the same way lifting does.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isDrag) {
                    isDrag = false;
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                break;
        }
        // Returning false when no drag started leaves the gesture to the parent views.
        return isDrag;
    }

    public void setDoubleOri(boolean isDoubleOri) {
        this.isDoubleOri = isDoubleOri;
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarChangeListener l) {
        this.listener = l;
    }

    /**
     * The value is stored as given and reported with fromUser false, so listeners can tell it
     * apart from touch changes.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        setThumbRect();
        invalidate();

        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
    }

    /**
     * cx = left + progress/maxProgress * width, mirrored in RTL; track left 15, width 270,
     * progress 50 of 100 gives 150. Thumb and shadow are squares centred on (cx, track centre).
     */
    protected void setThumbRect() {
        int cx = (int) (RtlUtils.isRtl() ? backgroundRect.left + ((1.0f - progress * 1.0f / maxProgress) * backgroundRect.width()) :
            backgroundRect.left + (progress * 1.0f / maxProgress) * backgroundRect.width());
        int cy = backgroundRect.centerY();
        thumbRect.set(cx - thumbRadius, cy - thumbRadius, cx + thumbRadius, cy + thumbRadius);
        thumbShadowRect.set(cx - thumbShadowRadius, cy - thumbShadowRadius, cx + thumbShadowRadius, cy + thumbShadowRadius);
    }
}
