/*
 * Draws with a Brush into a view-sized cache bitmap. A touch down configures the pen from
 * PenConfigure and starts a path, and moves extend it live. On up, a stroke that moved is drawn
 * into the cache and pushed to DrawHistory, while a tap is discarded. setCacheFilePath replaces
 * the cache with a history file or with the copy kept by saveCacheBitmap. Touches are only handled
 * while drawEnable is set.
 */
package com.tormero.photoeditor.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.ToastUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.StorageUtils;
import com.tormero.photoeditor.view.draw.brush.Brush;
import com.tormero.photoeditor.view.draw.brush.ColorBrush;
import com.tormero.photoeditor.view.draw.brush.EraserBrush;
import com.tormero.photoeditor.view.draw.brush.SmoothBrush;
import com.tormero.photoeditor.view.draw.brush.StampBrush;

/**
 * Transparent drawing layer laid over the collage, freestyle and template editors. Strokes go
 * into cacheBitmap (view sized), each one is pushed to DrawHistory, and saveCacheBitmap keeps the
 * result as the saved drawing, which a discarded session returns to. While drawing is off,
 * touches pass through to the views beneath.
 */
public class DrawBlankView extends View {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private PenConfigure drawConfigure = new PenConfigure();
    private Brush pen;
    private Bitmap cacheBitmap;
    private Bitmap savedBitmap;
    private boolean drawEnable;
    /**
     * Set by any move after the down; a down and up with no move leaves nothing in the cache.
     */
    private boolean isDraw;

    public DrawBlankView(Context context) {
        this(context, null);
    }

    public DrawBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        pen = new SmoothBrush(context);
    }

    public Brush getPen() {
        return pen;
    }

    /**
     * The new pen is configured on the next touch-down.
     */
    public void setPen(Brush pen) {
        this.pen = pen;
    }

    public void setDrawConfigure(PenConfigure drawConfigure) {
        this.drawConfigure = drawConfigure;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    /**
     * null goes back to the saved drawing; a path shows the state stored in that file.
     */
    public void setCacheFilePath(String path) {
        if (path == null) {
            // The saved bitmap is copied so later strokes on the cache leave it intact. With
            // nothing saved, the cache becomes null, and the next commit creates a blank one.
            cacheBitmap = savedBitmap == null ? null : savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else if (ensureCacheBitmap()) {
            // Clearing first keeps old strokes from showing through transparent pixels of the
            // loaded file.
            cacheBitmap.eraseColor(Color.TRANSPARENT);
            BitmapUtils.loadInto(cacheBitmap, path);
        }
        invalidate();
    }

    /**
     * Keeps what is drawn now as the saved drawing.
     */
    public void saveCacheBitmap() {
        // A copy is kept, so drawing after this leaves the saved state unchanged.
        savedBitmap = cacheBitmap == null ? null : cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private boolean ensureCacheBitmap() {
        if (cacheBitmap == null) {
            // The cache has the view's size, so it cannot be created before layout; callers then
            // skip their work.
            if (getWidth() <= 0 || getHeight() <= 0) {
                return false;
            }
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        return true;
    }

    private void setPenConfigure() {
        if (pen instanceof ColorBrush) {
            ((ColorBrush) pen).setColor(drawConfigure.getColor());
        }
        // Stamp brushes take the effect width; every other brush takes the brush width.
        pen.setWidth(pen instanceof StampBrush ? drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
        // Opacity is a percentage turned into 0..255 with integer division; for example, 60 gives
        // 153.
        pen.setAlpha(drawConfigure.getOpacity() * 255 / 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnable || pen == null) {
            // Returning false lets the touch reach the views beneath.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDraw = false;
                // The pen is configured on every down, so changes from setPen or setDrawConfigure
                // take effect from the next stroke.
                setPenConfigure();
                pen.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                isDraw = true;
                pen.lineTo(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDraw) {
                    // Extends the stroke to the lift-off point before it is committed.
                    pen.extendTo(event.getX(), event.getY());
                    commitStroke();
                } else {
                    // A tap with no movement drops the pen's path without drawing anything.
                    pen.reset();
                }
                isDraw = false;
                break;
        }
        return true;
    }

    private void commitStroke() {
        if (!ensureCacheBitmap()) {
            pen.reset();
            return;
        }
        // The stroke is drawn into the cache and the pen is reset, so the live preview in onDraw
        // doesn't draw it a second time.
        pen.draw(new Canvas(cacheBitmap));
        pen.reset();
        invalidate();
        // On low space the stroke stays but is not recorded in history.
        if (StorageUtils.getAvailableStorageSize() <= 50 * 1000 * 1000) {
            ToastUtils.showLong(getContext(), R.string.storage_space_low);
            return;
        }
        // Each committed stroke pushes the whole cache bitmap as a new history state.
        DrawHistory.getInstance().push(cacheBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pen instanceof EraserBrush) {
            // For the eraser, the cache and the live stroke are drawn into one offscreen layer, so
            // the eraser preview combines with the cache alone before the layer is merged into the
            // view.
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            }
            pen.draw(canvas);
            canvas.restoreToCount(layerId);
        } else {
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            }
            // The live stroke of other brushes is shown only while drawing is enabled.
            if (drawEnable) {
                pen.draw(canvas);
            }
        }
    }
}
