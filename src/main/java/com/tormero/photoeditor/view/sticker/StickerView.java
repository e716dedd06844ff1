/*
 * Draws a z-ordered list of stickers on top of the layout's child views and lets the user select,
 * drag, pinch to zoom and rotate, and reshape the top-most hit sticker through icons placed on its
 * edges and corners, or paint erase strokes on doodle stickers. onInterceptTouchEvent decides on
 * each down whether the view takes the gesture, then onTouchEvent sends events to onDownEvent,
 * onMoveEvent, onPointerDownEvent, onPointerUpEvent and onUpEvent. onDownEvent snapshots the
 * selected sticker's matrix, corners, centre and edge lengths, and later move handlers rebuild the
 * matrix from that snapshot. handlingSticker and currentMode are shared by drawing, hit testing
 * and every touch handler. Filter and refresh calls reload a doodle's bitmap through Glide on a
 * background executor and then invalidate on the UI thread.
 */
package com.tormero.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.math.MathUtils;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.manager.media.PhotoPaths;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.view.sticker.base.StickerIcon;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;
import com.tormero.photoeditor.view.sticker.action.CopyStickerAction;
import com.tormero.photoeditor.view.sticker.action.DeleteStickerAction;
import com.tormero.photoeditor.view.sticker.action.FlipStickerAction;
import com.tormero.photoeditor.view.sticker.action.ShowEditLayoutAction;
import com.tormero.photoeditor.view.sticker.action.StretchIconAction;
import com.tormero.photoeditor.view.sticker.action.StretchSwitchAction;
import com.tormero.photoeditor.view.sticker.action.ZoomIconAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class StickerView extends FrameLayout {

    public static final int MAX_STICKER_COUNT = 25;
    public static final int MAX_OVERLAY_STICKER_COUNT = 4;

    // touch modes
    private static final int MOVE_DRAG = 1;
    /**
     * currentMode holds one of these values, or 0 when no gesture is active; the two eraser modes
     * are set from outside by setEraser and setCutout and stay set across touches, while the other
     * modes are chosen per gesture in onDownEvent.
     */
    private static final int MOVE_ZOOM_ROTATE = 2;
    private static final int MOVE_ICON = 3;
    private static final int MOVE_CLICK = 4;
    private static final int MOVE_ERASER = 5;
    private static final int MOVE_TEXT_ERASER = 6;

    /**
     * Turns on anti-aliasing and bitmap filtering for the canvas; dispatchDraw sets it once the
     * child views have drawn, so it applies to the sticker pass.
     */
    private final PaintFlagsDrawFilter drawFilter;
    private final boolean locked;
    private final boolean bringToFrontCurrentSticker;
    private final boolean constrained;
    /**
     * List order is z-order: drawStickers paints from first to last, so the last entry is on top,
     * and findHandlingSticker searches from the end so the top-most sticker wins a hit; selecting
     * a sticker moves it to the end.
     */
    private final List<StickerItem2> stickers = new ArrayList<>();
    /**
     * Rebuilt on every draw by setCurrentStickerIcons, so icon hit testing on the next down uses
     * the icons and positions from the latest frame.
     */
    private List<StickerIcon> currentStickerIcons = new ArrayList<>();
    private StickerListener onStickerOperationListener;
    /**
     * downX and downY are written in onInterceptTouchEvent and again in onDownEvent, and both find
     * methods read them, so they must be set before any hit test runs.
     */
    private float downX;
    private float downY;
    /**
     * Previous pointer position; drag applies the delta from here instead of from the down point,
     * so each move step adds to the last one.
     */
    private float lastX;
    private float lastY;
    /**
     * Edge lengths at down time, used by onStretchStickerIconEvent as the divisor that turns a
     * finger offset into a scale factor.
     */
    private float downWidth;
    private float downHeight;
    /**
     * Reference values for zoom: for the zoom icon they are the distance and angle from the
     * sticker centre to the finger at down, for a pinch the distance and angle between the two
     * pointers.
     */
    private float downDistance = 0;
    private float downRotation = 0;
    /**
     * Sticker corners at down time in screen space, laid out as left-top (0,1), right-top (2,3),
     * left-bottom (4,5), right-bottom (6,7), matching the positions setIconLocation reads.
     */
    private final float[] downMappedPoints = new float[8];
    private final Matrix downMatrix = new Matrix();
    /**
     * Scratch matrix; each zoom or stretch step resets it from downMatrix, so the transform is
     * absolute for the gesture and does not pile up between move events.
     */
    private final Matrix moveMatrix = new Matrix();
    /**
     * Pivot for zoom and rotate: the sticker centre for the zoom icon, the pointer midpoint for a
     * pinch; constrainSticker and drag also overwrite it with the sticker centre.
     */
    private final PointF midPoint = new PointF();
    /**
     * Time of the previous up in drag mode or the previous eraser down, compared with
     * minClickDelayTime to spot a quick second tap.
     */
    private long lastClickTime = 0;
    private StickerItem2 handlingSticker;
    private StickerIcon currentIcon;
    private Path selectPath = new Path();
    private float guideLineLength;
    /**
     * One of the MOVE_ constants or 0.
     */
    private int currentMode = 0;
    /**
     * Maximum finger travel, in pixels, for which onUpEvent still treats a drag-mode gesture as a
     * tap.
     */
    private final int touchSlop;
    private Random random;

    private Paint selectPaint;
    private Paint linePaint;
    private Drawable lineV;
    private Drawable lineH;

    /**
     * 0 makes new strokes use eraserPaint, any other value makes them use restorePaint.
     */
    private int eraserType = 0;
    private Paint eraserPaint;
    private Paint restorePaint;
    /**
     * Pixel range that setPaintWidthProgress maps its 0 to 100 progress onto.
     */
    private int paintMinWidth;
    private int paintMaxWidth;
    private int paintWidthProgress;
    /**
     * For doodle stickers whose type is not 0, true shows only the four corner stretch icons
     * instead of the edge icons plus delete, flip and zoom.
     */
    private boolean stretchPro;
    /**
     * When true, the selected text sticker is skipped during drawing together with its outline and
     * icons, but it stays selected and keeps receiving touches.
     */
    private boolean hideCurrentTextSticker;

    private StickerIcon deleteIcon;
    private StickerIcon copyIcon;
    private StickerIcon flipIcon;
    private StickerIcon zoomIcon;
    private StickerIcon editIcon;

    private StickerIcon leftStretchIcon;
    private StickerIcon topStretchIcon;
    private StickerIcon rightStretchIcon;
    private StickerIcon bottomStretchIcon;
    private StickerIcon stretchSwitchIcon;

    private StickerIcon leftTopStretchIcon;
    private StickerIcon rightTopStretchIcon;
    private StickerIcon leftBottomStretchIcon;
    private StickerIcon rightBottomStretchIcon;

    /**
     * Turns on the centre markers and dashed axis lines; set on down for a plain drag or the zoom
     * icon, cleared on every up.
     */
    private boolean showGuide;
    /**
     * Milliseconds between taps that count as a quick second tap.
     */
    private int minClickDelayTime = 200;
    /**
     * True when the last down selected a sticker other than the one selected before; reported on
     * the following tap and then cleared.
     */
    private boolean isHandlingStickerChanged;

    //拖动参数：抖动修复和中心校正
    private float translationTempX, translationTempY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets up paints, guide drawables and all icons; the context is cast to BaseActivity for the
     * copy and edit actions, so the view can only be inflated inside such an activity.
     */
    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        locked = false;
        bringToFrontCurrentSticker = true;
        constrained = true;
        // Renders the whole view in a software layer, which also covers the stroke paints the
        // doodle stickers use.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        random = new Random();

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.5f));
        selectPaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.sticker_select));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.sticker_select));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2f));
        // Dashed stroke: 10 pixels drawn, 5 pixels skipped, starting with no phase offset.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        lineV = ContextCompat.getDrawable(context, AppResources.DrawableRes.guide_line_vertical);
        lineH = ContextCompat.getDrawable(context, AppResources.DrawableRes.guide_line_horizontal);
        // A LightingColorFilter with the selection colour as multiplier and 0 as additive scales
        // each channel of the guide drawables by that colour, tinting them to match the outline.
        lineV.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.sticker_select), 0));
        lineH.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.sticker_select), 0));

        eraserPaint = StickerUtils.createStrokePaint(context);
        restorePaint = StickerUtils.createEraserPaint(context);

        paintMinWidth = DensityUtils.dp2px(context, 8);
        paintMaxWidth = DensityUtils.dp2px(context, 50);
        // Must run after both paints and the min and max widths exist, since it writes into both
        // paints; 50 gives the midpoint, for example 16 + (100 - 16) * 0.5 = 58 px at density 2.
        setPaintWidthProgress(50);

        // icon positions: 0-3 edge centres (left, top, right, bottom), 4-7 corners (left-top, right-top, left-bottom, right-bottom)
        deleteIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_delete, 4, new DeleteStickerAction());
        // Icons share positions (copy and stretch switch at 5, flip and edit at 6), but
        // setCurrentStickerIcons never puts two icons with the same position in one list.
        copyIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_copy, 5, new CopyStickerAction((BaseActivity) context));
        flipIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_flip, 6, new FlipStickerAction(0));
        zoomIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_zoom, 7, new ZoomIconAction());
        editIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_edit, 6, new ShowEditLayoutAction((BaseActivity) context));

        // All edge icons use the same action class; onStretchStickerIconEvent tells them apart
        // only by the icon's position type.
        leftStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 0, new StretchIconAction());
        topStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 1, new StretchIconAction());
        rightStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 2, new StretchIconAction());
        bottomStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 3, new StretchIconAction());
        stretchSwitchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch_switch, 5, new StretchSwitchAction());

        // Corner stretch icons reuse positions 4 to 7, which they share with delete, copy, flip
        // and zoom, so they only appear in the stretchPro list where those are absent.
        leftTopStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 4, new StretchIconAction());
        rightTopStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 5, new StretchIconAction());
        leftBottomStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 6, new StretchIconAction());
        rightBottomStretchIcon = new StickerIcon(context, AppResources.DrawableRes.sticker_stretch, 7, new StretchIconAction());
    }

    /**
     * Child views draw first, so stickers, outline and icons always sit above them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        drawStickers(canvas);
    }

    /**
     * Paints every sticker in list order, then the selection outline, the icons and the alignment
     * guides for handlingSticker.
     */
    protected void drawStickers(Canvas canvas) {
        for (int i = 0; i < stickers.size(); i++) {
            StickerItem2 sticker = stickers.get(i);
            if (sticker != null) {
                // Skips only the selected text sticker while hiding is on; other text stickers
                // still draw.
                if (hideCurrentTextSticker && sticker == getCurrentSticker()
                        && sticker instanceof TextSticker) {
                    continue;
                }
                sticker.draw(canvas, getWidth(), getHeight());
            }
        }

        if (handlingSticker != null) {
            // Screen-space corners in the same left-top, right-top, left-bottom, right-bottom
            // order used by setIconLocation.
            final float[] points = handlingSticker.getTransformedPoints();
            if (!hideCurrentTextSticker || !(handlingSticker instanceof TextSticker)) {
                selectPath.reset();
                // Goes left-top, right-top, right-bottom, left-bottom so the closed outline
                // follows the border instead of crossing itself.
                selectPath.moveTo(points[0], points[1]);
                selectPath.lineTo(points[2], points[3]);
                selectPath.lineTo(points[6], points[7]);
                selectPath.lineTo(points[4], points[5]);
                selectPath.close();
                canvas.drawPath(selectPath, selectPaint);
            }

            // No icons or guides while erasing, so the eraser strokes are not covered and no icon
            // can be hit.
            if (currentMode != MOVE_ERASER && currentMode != MOVE_TEXT_ERASER) {
                // Rebuilding here keeps the icon list matched to the sticker's current type and
                // erase or stretchPro state before positions are assigned.
                setCurrentStickerIcons();
                if (!hideCurrentTextSticker || !(handlingSticker instanceof TextSticker)) {
                    for (int i = 0; i < currentStickerIcons.size(); i++) {
                        StickerIcon stickerIcon = currentStickerIcons.get(i);
                        setIconLocation(stickerIcon, points);
                        stickerIcon.draw(canvas);
                    }
                }

                if (showGuide) {
                    final PointF p = handlingSticker.getMappedCenterPoint();
                    // When the sticker centre nearly matches the view's horizontal middle, draws
                    // two 10 px wide, 100 px tall markers at the top and bottom edges; the next
                    // block does the same sideways for the vertical middle.
                    if (FloatMath.nearlyEqual(p.x, getWidth() / 2.0f)) {
                        lineV.setBounds((int) p.x - 5, 0, (int) p.x + 5, 100);
                        lineV.draw(canvas);
                        lineV.setBounds((int) p.x - 5, getHeight() - 100, (int) p.x + 5, getHeight());
                        lineV.draw(canvas);
                    }
                    if (FloatMath.nearlyEqual(p.y, getHeight() / 2.0f)) {
                        lineH.setBounds(0, (int) p.y - 5, 100, (int) p.y + 5);
                        lineH.draw(canvas);
                        lineH.setBounds(getWidth() - 100, (int) p.y - 5, getWidth(), (int) p.y + 5);
                        lineH.draw(canvas);
                    }
                    // Draws axis-aligned dashed lines through the centre, half the top edge long
                    // each way horizontally and half the left edge vertically, when the angle is
                    // within 1 degree of a multiple of 90; for example 90.5 gives 0.5 and draws,
                    // 45 does not.
                    if (Math.abs(handlingSticker.getMatrixAngle() % 90) <= 1) {
                        guideLineLength = handlingSticker.getTopEdgeLength() / 2F;
                        canvas.drawLine(p.x, p.y, p.x - guideLineLength, p.y, linePaint);
                        canvas.drawLine(p.x, p.y, p.x + guideLineLength, p.y, linePaint);
                        guideLineLength = handlingSticker.getLeftEdgeLength() / 2F;
                        canvas.drawLine(p.x, p.y, p.x, p.y - guideLineLength, linePaint);
                        canvas.drawLine(p.x, p.y, p.x, p.y + guideLineLength, linePaint);
                    }
                }
            }
        }
    }

    /**
     * Returns the icon under the down point, or null when nothing is selected or no icon is hit;
     * searching from the end gives later icons priority where icons overlap.
     */
    protected StickerIcon findHandlingStickerIcon() {
        if (handlingSticker == null) {
            return null;
        }
        for (int i = currentStickerIcons.size() - 1; i >= 0; i--) {
            StickerIcon icon = currentStickerIcons.get(i);
            if (icon != null && icon.isHit(downX, downY)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Top-most sticker containing the down point, or null; reverse order matches the drawing order
     * so the visible sticker wins.
     */
    private StickerItem2 findHandlingSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem2 sticker = stickers.get(i);
            if (sticker != null && sticker.containsPoint(downX, downY)) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Keeps the sticker's centre inside the view by shifting the matrix back; the rest of the
     * sticker may still hang over the edge. With width 1080 and centre x 1100, offsetX is -20,
     * moving the centre to 1080.
     */
    protected void constrainSticker(StickerItem2 sticker) {
        int width = getWidth();
        int height = getHeight();
        sticker.mapCenterPoint(midPoint);
        float offsetX = 0;
        float offsetY = 0;
        if (midPoint.x < 0) {
            offsetX = -midPoint.x;
        } else if (midPoint.x > width) {
            offsetX = (width - midPoint.x);
        }
        if (midPoint.y < 0) {
            offsetY = -midPoint.y;
        } else if (midPoint.y > height) {
            offsetY = (height - midPoint.y);
        }
        sticker.getMatrix().postTranslate(offsetX, offsetY);
    }

    /**
     * Chooses the icons for the selected sticker by its class and, for doodles, by type and
     * stretchPro; any other class or no selection leaves the list empty.
     */
    private void setCurrentStickerIcons() {
        currentStickerIcons.clear();
        if (handlingSticker instanceof DrawableSticker) {
            currentStickerIcons.add(deleteIcon);
            currentStickerIcons.add(copyIcon);
            currentStickerIcons.add(flipIcon);
            currentStickerIcons.add(zoomIcon);
        } else if (handlingSticker instanceof TextSticker) {
            currentStickerIcons.add(deleteIcon);
            currentStickerIcons.add(copyIcon);
            currentStickerIcons.add(editIcon);
            currentStickerIcons.add(zoomIcon);
        } else if (handlingSticker instanceof DoodleSticker) {
            // Type 0 doodles get all four edge stretch icons together with delete, the erase-mode
            // switch, flip and zoom.
            if (((DoodleSticker) handlingSticker).getType() == 0) {
                currentStickerIcons.add(leftStretchIcon);
                currentStickerIcons.add(topStretchIcon);
                currentStickerIcons.add(rightStretchIcon);
                currentStickerIcons.add(bottomStretchIcon);
                currentStickerIcons.add(deleteIcon);
                currentStickerIcons.add(stretchSwitchIcon);
                currentStickerIcons.add(flipIcon);
                currentStickerIcons.add(zoomIcon);
            } else {
                if (stretchPro) {
                    currentStickerIcons.add(leftTopStretchIcon);
                    currentStickerIcons.add(rightTopStretchIcon);
                    currentStickerIcons.add(leftBottomStretchIcon);
                    currentStickerIcons.add(rightBottomStretchIcon);
                } else {
                    currentStickerIcons.add(leftStretchIcon);
                    currentStickerIcons.add(topStretchIcon);
                    currentStickerIcons.add(rightStretchIcon);
                    currentStickerIcons.add(bottomStretchIcon);
                    currentStickerIcons.add(deleteIcon);
                    currentStickerIcons.add(flipIcon);
                    currentStickerIcons.add(zoomIcon);
                }
            }
        }
    }

    /**
     * Positions 0 to 3 sit at edge midpoints (left, top, right, bottom) and 4 to 7 at corners; for
     * example position 0 is the average of left-top (x0,y0) and left-bottom (x2,y2).
     */
    private void setIconLocation(StickerIcon icon, float[] points) {
        final float x0 = points[0], y0 = points[1];
        final float x1 = points[2], y1 = points[3];
        final float x2 = points[4], y2 = points[5];
        final float x3 = points[6], y3 = points[7];
        switch (icon.getType()) {
            case 0: {
                icon.setCenter((x0 + x2) / 2, (y0 + y2) / 2);
                break;
            }
            case 1: {
                icon.setCenter((x0 + x1) / 2, (y0 + y1) / 2);
                break;
            }
            case 2: {
                icon.setCenter((x1 + x3) / 2, (y1 + y3) / 2);
                break;
            }
            case 3: {
                icon.setCenter((x2 + x3) / 2, (y2 + y3) / 2);
                break;
            }
            case 4: {
                icon.setCenter(x0, y0);
                break;
            }
            case 5: {
                icon.setCenter(x1, y1);
                break;
            }
            case 6: {
                icon.setCenter(x2, y2);
                break;
            }
            case 7: {
                icon.setCenter(x3, y3);
                break;
            }
        }
        // Only doodle stickers receive the switch icon, so this cast holds; the drawable shows
        // whether erase mode is on.
        if (icon.getListener() instanceof StretchSwitchAction) {
            icon.setDrawableRes(((DoodleSticker) handlingSticker).isEraseMode() ? AppResources.DrawableRes.sticker_stretch_switch_on : AppResources.DrawableRes.sticker_stretch_switch);
        }
    }

    /**
     * Centres the sticker in the view, shrinks doodles so their limiting side takes a third of the
     * view, offsets later stickers at random, then selects the sticker, puts it on top and
     * notifies onStickerDown.
     */
    private void addStickerImmediately(StickerItem2 sticker) {
        final int stickerWidth = sticker.getWidth();
        final int stickerHeight = sticker.getHeight();
        float sx = (getWidth() - stickerWidth) / 2F;
        float sy = (getHeight() - stickerHeight) / 2F;
        sticker.getMatrix().setTranslate(sx, sy);
        if (sticker instanceof DoodleSticker) {
            float ratio;
            // Compares aspect ratios to find which side limits: a 1080x1920 view (0.56) and a
            // 640x640 sticker (1.0) take the width branch, ratio 1080 / 640 / 3 = 0.5625, so the
            // sticker becomes 360 px wide.
            if ((float) getWidth() / getHeight() > (float) stickerWidth / stickerHeight) {
                ratio = (float) getHeight() / stickerHeight / 3;
            } else {
                ratio = (float) getWidth() / stickerWidth / 3;
            }
            sticker.getMatrix().postScale(ratio, ratio, getWidth() / 2F, getHeight() / 2F);
        }
        // The first sticker stays exactly centred; later ones shift by up to a quarter of the
        // shorter view side each way, e.g. shorter side 1080 gives scaleBase 540 and offsets from
        // -270 to 269, so stacked stickers do not cover each other exactly.
        if (stickers.size() != 0 && getWidth() != 0 && getHeight() != 0) {
            float scaleBase = Math.min(getWidth(), getHeight()) * 0.5f;
            int randomX = random.nextInt((int) scaleBase);
            int randomY = random.nextInt((int) scaleBase);

            float offsetX = randomX - scaleBase / 2;
            float offsetY = randomY - scaleBase / 2;
            sticker.getMatrix().postTranslate(offsetX, offsetY);
        }

        handlingSticker = sticker;
        stickers.add(sticker);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDown(sticker);
        }
        invalidate();
    }

    /**
     * Renders the whole view (children, stickers and, when a sticker is selected, its outline and
     * icons) scaled by scaleRatio onto a transparent ARGB_8888 bitmap of the given size.
     */
    public Bitmap createBitmap(float scaleRatio, int targetWidth, int targetHeight) {
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scaleRatio, scaleRatio);
        draw(canvas);
        return bitmap;
    }

    /**
     * Export path: clears the selection first so no outline or icons are drawn, and the selection
     * stays cleared afterwards. Height keeps the view's aspect: a 1080x1920 view at width 2160
     * gives rate 2 and height 3840. On an exception the bitmap may be null or partly drawn.
     */
    public Bitmap createBitmap(int width, final String format) {
        final float rate = (float) width / getWidth();
        int height = (int) (getHeight() * rate);
        Bitmap bitmap = null;
        try {
            handlingSticker = null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Fills white behind the content for every format except IMAGE_EXTENSIONS[2], which
            // keeps a transparent background.
            if (!format.equals(PhotoPaths.IMAGE_EXTENSIONS[2])) {
                canvas.drawColor(Color.WHITE);
            }
            canvas.scale(rate, rate);
            draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Mirrors the item about its own centre in local coordinates by pre-scaling, so a rotated
     * sticker flips along its own axis rather than the screen's; orientation 0 is horizontal, 1
     * vertical, and any other value changes nothing but still invokes the onStickerRemove callback
     * and invalidates.
     */
    public void flip(@Nullable StickerItem2 item, int orientation) {
        if (item != null) {
            item.getCenterPoint(midPoint);
            if (orientation == 0) {
                item.getMatrix().preScale(-1, 1, midPoint.x, midPoint.y);
                item.setFlipHorizontal(!item.isFlipHorizontal());
            }
            if (orientation == 1) {
                item.getMatrix().preScale(1, -1, midPoint.x, midPoint.y);
                item.setFlipVertical(!item.isFlipVertical());
            }
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerRemove(item);
            }
            invalidate();
        }
    }

    /**
     * Waits for layout when needed, because addStickerImmediately centres and scales using
     * getWidth and getHeight, which are 0 before the first layout.
     */
    public void addSticker(final StickerItem2 sticker) {
        if (ViewCompat.isLaidOut(this)) {
            addStickerImmediately(sticker);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerImmediately(sticker);
                }
            });
        }
    }

    /**
     * Appends stickers with their existing matrices, without centring, selecting or notifying the
     * listener.
     */
    public void addDraftStickers(final List<StickerItem2> stickerItems) {
        stickers.addAll(stickerItems);
        invalidate();
    }

    /**
     * Only the down event decides: the view takes the gesture when an eraser mode is active with a
     * selection, or when the down lands on a sticker or on one of the selected sticker's icons;
     * otherwise child views receive it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            if (handlingSticker != null) {
                return currentMode == MOVE_ERASER || currentMode == MOVE_TEXT_ERASER
                        || findHandlingSticker() != null || findHandlingStickerIcon() != null;
            } else {
                return findHandlingSticker() != null;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returning false for the down makes the system stop sending this gesture's later events here,
     * so a miss on every sticker ends handling until the next down.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                onUpEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDownEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUpEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onMoveEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
                if (!onDownEvent(event)) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Records the down point, then either starts an erase stroke or picks the icon or sticker to
     * manipulate and snapshots the state the move handlers rebuild from.
     */
    private boolean onDownEvent(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = event.getX();
        lastY = event.getY();
        // In eraser mode a selected doodle takes strokes anywhere on the view; a second down
        // within minClickDelayTime instead drops the selection and reports onStickerTouch, so a
        // quick double tap leaves erasing for that sticker.
        if (currentMode == MOVE_ERASER) {
            if (handlingSticker instanceof DoodleSticker) {
                long curTime = SystemClock.uptimeMillis();
                if (curTime - lastClickTime < this.minClickDelayTime) {
                    //连续点击阻止拖动
                    handlingSticker = null;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerTouch(event);
                    }
                } else {
                    ((DoodleSticker) handlingSticker).startStroke(downX, downY, eraserType == 0 ? eraserPaint : restorePaint);
                }
                lastClickTime = curTime;
            } else {
                // Without a doodle selected, the top-most hit sticker is used only if it is a
                // doodle; it starts a stroke at once and is moved to the top of the list.
                handlingSticker = findHandlingSticker();
                if (handlingSticker instanceof DoodleSticker) {
                    ((DoodleSticker) handlingSticker).startStroke(downX, downY, eraserType == 0 ? eraserPaint : restorePaint);
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerUp(handlingSticker);
                    }
                    stickers.remove(handlingSticker);
                    stickers.add(handlingSticker);
                } else {
                    handlingSticker = null;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerTouch(event);
                    }
                }
            }
            invalidate();
            return true;
        } else if (currentMode == MOVE_TEXT_ERASER) {
            // Cutout mode only strokes the already selected doodle and never changes the
            // selection, so the sticker must be selected before this mode is enabled.
            if (handlingSticker instanceof DoodleSticker) {
                ((DoodleSticker) handlingSticker).startStroke(downX, downY, eraserType == 0 ? eraserPaint : restorePaint);
            }
            return true;
        }

        currentMode = MOVE_DRAG;
        final StickerItem2 lastHandlingStick = handlingSticker;
        // With a selection, icons are tested first, so an icon that reaches past the sticker's
        // outline still wins; otherwise the hit test runs again and may pick another sticker or
        // none.
        if (handlingSticker == null) {
            currentIcon = null;
            handlingSticker = findHandlingSticker();
        } else {
            currentIcon = findHandlingStickerIcon();
            if (currentIcon != null) {
                currentMode = MOVE_ICON;
                currentIcon.onActionDown(this, event);
            } else {
                handlingSticker = findHandlingSticker();
            }
        }
        // equals with a null previous selection is false, so a fresh selection from nothing counts
        // as changed.
        isHandlingStickerChanged = handlingSticker != null && !handlingSticker.equals(lastHandlingStick);
        if (handlingSticker != null) {
            // Guides show for a plain drag and for the zoom icon, not for other icons.
            showGuide = currentIcon == null || currentIcon.getListener() instanceof ZoomIconAction;
            // Snapshot for single-finger zoom and stretch: centre, distance and angle from centre
            // to finger, matrix, screen corners and edge lengths; the move handlers rebuild from
            // these, so they must be captured before any move.
            handlingSticker.mapCenterPoint(midPoint);
            downDistance = GestureMath.distance(midPoint.x, midPoint.y, downX, downY);
            downRotation = GestureMath.angle(midPoint.x, midPoint.y, downX, downY);
            downMatrix.set(handlingSticker.getMatrix());
            handlingSticker.transformPoints(downMappedPoints);
            downWidth = handlingSticker.getTopEdgeLength();
            downHeight = handlingSticker.getLeftEdgeLength();
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerUp(handlingSticker);
            }
            // Remove-then-add moves the selected sticker to the end of the list, so it draws on
            // top and wins later hit tests.
            stickers.remove(handlingSticker);
            stickers.add(handlingSticker);
            invalidate();
            return true;
        } else {
            // Nothing was hit: handlingSticker is now null, the mode goes idle and returning false
            // gives up the rest of the gesture.
            currentMode = 0;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouch(event);
            }
            invalidate();
            return false;
        }
    }

    /**
     * Applies one move step for the current mode; idle and tap modes only trigger a redraw.
     */
    private void onMoveEvent(final MotionEvent event) {
        switch (currentMode) {
            case MOVE_ERASER: {
                if (handlingSticker instanceof DoodleSticker) {
                    ((DoodleSticker) handlingSticker).drawTo(event.getX(), event.getY());
                }
                break;
            }
            case MOVE_TEXT_ERASER: {
                if (handlingSticker instanceof DoodleSticker) {
                    ((DoodleSticker) handlingSticker).drawTo(event.getX(), event.getY());
                }
                break;
            }
            case MOVE_DRAG: {
                if (handlingSticker != null) {
                    onDragStickerEvent(event);
                }
                break;
            }
            case MOVE_ZOOM_ROTATE: {
                if (handlingSticker != null) {
                    float newDistance = GestureMath.getPointerDistance(event);
                    float newRotation = GestureMath.getPointerAngle(event);
                    moveMatrix.set(downMatrix);
                    // Scale relative to the pinch at pointer-down: pointers 200 px apart then and
                    // 300 px now give 1.5.
                    float scale = newDistance / downDistance;
                    if (scale > 1) {
                        // Once the longest edge reaches getScreenWidth, the scale may not exceed
                        // the value stored through setLastScale. Once the shortest edge is at or
                        // below getIconSize, it may not fall below that value. Either limit stops
                        // growth or shrinking in one direction only, leaving the other free.
                        if (handlingSticker.getMaxEdgeLength() >= handlingSticker.getScreenWidth() && scale > handlingSticker.getLastScale()) {
                            scale = handlingSticker.getLastScale();
                        }
                    } else if (scale < 1) {
                        if (handlingSticker.getMinEdgeLength() <= handlingSticker.getIconSize() && scale < handlingSticker.getLastScale()) {
                            scale = handlingSticker.getLastScale();
                        }
                    }
                    // Stores this step's scale so the next step can clamp against it; since
                    // moveMatrix restarts from downMatrix each time, clamping to the stored value
                    // holds the size at the limit.
                    handlingSticker.setLastScale(scale);
                    // Scale then rotate, both around the pointer midpoint captured when the second
                    // finger went down.
                    moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    moveMatrix.postRotate(newRotation - downRotation, midPoint.x, midPoint.y);
                    handlingSticker.setMatrix(moveMatrix);
                }
                break;
            }
            // The icon's action receives the move and does the work for that icon.
            case MOVE_ICON:
                if (currentIcon != null && handlingSticker != null) {
                    currentIcon.onActionMove(this, event);
                }
                break;
        }
        invalidate();
    }

    /**
     * Moves the selected sticker by the finger delta since the last event, snapping its centre to
     * the view's centre lines and holding it there briefly, then keeps the centre inside the view.
     */
    private void onDragStickerEvent(MotionEvent event) {
        handlingSticker.mapCenterPoint(midPoint);
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        lastX = event.getX();
        lastY = event.getY();

        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        boolean isCenterX, isCenterY;
        // Snaps only when moving toward the centre from within 20 px: centre x 530, cx 540 and dx
        // +4 make dx 10, so the centre lands exactly on 540.
        isCenterX = dx > 0 ? midPoint.x < cx && midPoint.x > cx - 20 : dx < 0 && midPoint.x > cx && midPoint.x < cx + 20;
        isCenterY = dy > 0 ? midPoint.y < cy && midPoint.y > cy - 20 : dy < 0 && midPoint.y > cy && midPoint.y < cy + 20;
        if (isCenterX) {
            dx = cx - midPoint.x;
        }
        if (isCenterY) {
            dy = cy - midPoint.y;
        }

        // hold the sticker on the centre line until the drag adds up to 40px
        if (FloatMath.nearlyEqual(midPoint.x, cx)) {
            // While the centre sits on a centre line, deltas add up and are dropped; once the
            // total reaches 40 px that step's delta goes through. Steps of 15 give totals 15 and
            // 30, held, then 45, moving by 15; leaving the line resets the total.
            translationTempX += dx;
            if (Math.abs(translationTempX) < 40) {
                dx = 0;
            }
        } else {
            translationTempX = 0;
        }
        if (FloatMath.nearlyEqual(midPoint.y, cy)) {
            translationTempY += dy;
            if (Math.abs(translationTempY) < 40) {
                dy = 0;
            }
        } else {
            translationTempY = 0;
        }

        // Constraining after the move keeps the centre inside the view even when a snap or a large
        // delta would push it out.
        handlingSticker.getMatrix().postTranslate(dx, dy);
        constrainSticker(handlingSticker);
    }

    /**
     * Starts a pinch only when the second pointer lands on the selected sticker and no icon is
     * active; erase modes ignore extra fingers.
     */
    private void onPointerDownEvent(MotionEvent event) {
        if (currentMode == MOVE_ERASER || currentMode == MOVE_TEXT_ERASER) {
            return;
        }
        if (handlingSticker != null && currentIcon == null && handlingSticker.containsPoint(event.getX(1), event.getY(1))) {
            // Resets the stored scale to 1 so the size limits in the pinch code compare against
            // this gesture alone.
            resetStickerScale();
            currentMode = MOVE_ZOOM_ROTATE;
            // From here midPoint is the pointer midpoint, which replaces the sticker centre as
            // pivot for this pinch.
            GestureMath.getMidPoint(event, midPoint);
            downDistance = GestureMath.getPointerDistance(event);
            downRotation = GestureMath.getPointerAngle(event);
            downMatrix.set(handlingSticker.getMatrix());
        }
    }

    /**
     * Lifting one finger ends the pinch: the onStickerCopy callback fires and the mode goes idle,
     * so the remaining finger does nothing until the next down.
     */
    private void onPointerUpEvent(MotionEvent event) {
        if (currentMode == MOVE_ZOOM_ROTATE && handlingSticker != null) {
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerCopy(handlingSticker);
            }
            currentMode = 0;
        }
    }

    /**
     * Ends the gesture: drag mode checks for a tap, erase modes commit the stroke, and icon mode
     * passes the up to the icon.
     */
    private void onUpEvent(final MotionEvent event) {
        showGuide = false;
        long curTime = SystemClock.uptimeMillis();
        switch (currentMode) {
            case MOVE_DRAG: {
                // A tap means travel below touchSlop on both axes; it reports onStickerMoved with
                // the selection-changed flag, and a tap within minClickDelayTime of the previous
                // drag-mode up also reports onStickerFlip.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop && handlingSticker != null) {
                    currentMode = MOVE_CLICK;
                    if (onStickerOperationListener != null) {
                        onStickerOperationListener.onStickerMoved(handlingSticker, isHandlingStickerChanged);
                    }
                    isHandlingStickerChanged = false;
                    if (curTime - lastClickTime < this.minClickDelayTime) {
                        if (onStickerOperationListener != null) {
                            onStickerOperationListener.onStickerFlip(handlingSticker);
                        }
                    }
                }
                // Fires the onStickerDelete callback after every drag-mode gesture that has a
                // selection, tap or not.
                if (handlingSticker != null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDelete(handlingSticker);
                }
                currentMode = 0;
                // Updated on every drag-mode up, so the next quick tap is measured from this one.
                lastClickTime = curTime;
                break;
            }
            case MOVE_ERASER:
            case MOVE_TEXT_ERASER: {
                // Finishes the stroke begun in onDownEvent and extended by onMoveEvent.
                if (handlingSticker instanceof DoodleSticker) {
                    ((DoodleSticker) handlingSticker).commitStroke();
                }
                break;
            }
            case MOVE_ICON:
                if (currentIcon != null && handlingSticker != null) {
                    currentIcon.onActionUp(this, event);
                }
                break;
        }
        invalidate();
    }

    public void setOnStickerOperationListener(@Nullable StickerListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    @Nullable
    public StickerListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    /**
     * Single-finger zoom and rotate around the centre captured on down: with downDistance 100 and
     * the finger now 150 px from the centre, the scale is 1.5, and the rotation is the change of
     * the angle around the centre; the size clamp matches the pinch code.
     */
    public void onZoomStickerIconEvent(MotionEvent event) {
        if (handlingSticker != null && event.getPointerCount() == 1) {
            float newDistance = GestureMath.distance(midPoint.x, midPoint.y, event.getX(), event.getY());
            float newRotation = GestureMath.angle(midPoint.x, midPoint.y, event.getX(), event.getY());
            moveMatrix.set(downMatrix);
            float scale = newDistance / downDistance;
            if (scale > 1) {
                if (handlingSticker.getMaxEdgeLength() >= handlingSticker.getScreenWidth() && scale > handlingSticker.getLastScale()) {
                    scale = handlingSticker.getLastScale();
                }
            } else if (scale < 1) {
                if (handlingSticker.getMinEdgeLength() <= handlingSticker.getIconSize() && scale < handlingSticker.getLastScale()) {
                    scale = handlingSticker.getLastScale();
                }
            }
            handlingSticker.setLastScale(scale);
            moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            moveMatrix.postRotate(newRotation - downRotation, midPoint.x, midPoint.y);
            handlingSticker.setMatrix(moveMatrix);
        }
    }

    /**
     * Sets the stored scale to 1 so the size clamps in zoom start fresh.
     */
    public void resetStickerScale() {
        if (handlingSticker != null) {
            handlingSticker.setLastScale(1f);
        }
    }

    /**
     * Shows progress, reloads the doodle's bitmap off the UI thread, then redraws and hides
     * progress on the UI thread; the activity's processing state stays on until the reload
     * finishes.
     */
    public void refreshSticker(final BaseActivity context, final DoodleSticker sticker) {
        context.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateBitmap(context, sticker);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        context.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Loads the sticker's source through Glide with its transformation model, no disk cache and a
     * 640 by 640 target; get() blocks until the load ends, so this runs on the background
     * executor. On failure the old bitmap stays and the exception is only printed.
     */
    public void updateBitmap(BaseActivity context, DoodleSticker sticker) {
        if (sticker == null) {
            return;
        }
        try {
            sticker.setBitmap(Glide.with(context).asBitmap()
                    .load(sticker.getName())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(sticker.getModel())
                    .override(640, 640)
                    .submit().get()
            );
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Eraser and cutout share currentMode, so enabling one replaces the other and disabling either
     * returns to idle.
     */
    public void setEraser(boolean enabled) {
        currentMode = enabled ? MOVE_ERASER : 0;
        invalidate();
    }

    /**
     * 0 selects eraserPaint for new strokes, other values restorePaint; strokes already begun keep
     * their paint.
     */
    public void setEraserType(int eraserType) {
        this.eraserType = eraserType;
    }

    public void setCutout(boolean enabled) {
        currentMode = enabled ? MOVE_TEXT_ERASER : 0;
        invalidate();
    }

    /**
     * The effect is set on the sticker on the calling thread before the background reload, so the
     * reload renders with the new effect.
     */
    public void setFilter(final BaseActivity context, final DoodleSticker sticker, final Filter filter, final int productId) {
        context.processing(true);
        sticker.applyEffect(context, filter, productId);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateBitmap(context, sticker);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        context.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Same flow as setFilter for an adjustment filter: apply on the calling thread, reload in the
     * background, redraw on the UI thread.
     */
    public void setAdjustFilter(final BaseActivity context, final DoodleSticker sticker, final AdjustFilter filter) {
        context.processing(true);
        sticker.applyEffect(context, filter);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateBitmap(context, sticker);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        context.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Same flow as setFilter, without a product id.
     */
    public void setGlitchFilter(final BaseActivity context, final DoodleSticker sticker, final Filter filter) {
        context.processing(true);
        sticker.applyEffect(context, filter);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateBitmap(context, sticker);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        context.processing(false);
                    }
                });
            }
        });
    }

    /**
     * Maps progress linearly onto the width range for both paints: with min 24 and max 150 px,
     * progress 20 gives 24 + 126 * 0.2 = 49.2 px; values outside 0 to 100 extrapolate past the
     * range.
     */
    public void setPaintWidthProgress(int paintWidthProgress) {
        this.paintWidthProgress = paintWidthProgress;
        float width = paintMinWidth + (paintMaxWidth - paintMinWidth) * paintWidthProgress / 100F;
        eraserPaint.setStrokeWidth(width);
        restorePaint.setStrokeWidth(width);
    }

    public int getPaintWidthProgress() {
        return paintWidthProgress;
    }

    /**
     * Counts doodle stickers only.
     */
    public int getBitmapStickerCount() {
        int count = 0;
        for (StickerItem2 item : stickers) {
            if (item instanceof DoodleSticker) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts drawable and text stickers, leaving doodles out.
     */
    public int getStickerCount() {
        int count = 0;
        for (StickerItem2 item : stickers) {
            if (item instanceof DrawableSticker || item instanceof TextSticker) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live list; changes to it change drawing and hit testing directly.
     */
    public List<StickerItem2> getStickers() {
        return this.stickers;
    }

    /**
     * Offsets the copy by 20 dp right and down, switching each axis to left or up when the shifted
     * centre would pass that edge: at 60 px, centre x 1050 in a 1080 view gives 1110, so it shifts
     * left. The copy is selected, placed on top and reported through onStickerDown.
     */
    public void addCopySticker(StickerItem2 stickerItem) {
        float oldX = stickerItem.getMappedCenterPoint().x;
        float oldY = stickerItem.getMappedCenterPoint().y;
        float transX = DensityUtils.dp2px(getContext(), 20F);
        float transY = transX;
        if (oldX + transX > getWidth()) {
            transX = -transX;
        }
        if (oldY + transY > getHeight()) {
            transY = -transY;
        }
        stickerItem.getMatrix().postTranslate(transX, transY);
        handlingSticker = stickerItem;
        stickers.add(stickerItem);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDown(handlingSticker);
        }
        invalidate();
    }

    /**
     * Sets the selection directly; the sticker is not checked against the list, and a sticker
     * outside it still gets its outline and icons drawn.
     */
    public void setHandlingSticker(StickerItem2 stickerItem) {
        this.handlingSticker = stickerItem;
        invalidate();
    }

    public StickerItem2 getCurrentSticker() {
        return this.handlingSticker;
    }

    /**
     * Only changes which icons doodle stickers of non-zero type show; the redraw rebuilds the icon
     * list.
     */
    public void setStretchPro(boolean isPro) {
        stretchPro = isPro;
        invalidate();
    }

    /**
     * Toggles erase mode on the selection, which is cast to a doodle sticker, so it should only be
     * called while a doodle is selected.
     */
    public void switchStickerStretch() {
        if (handlingSticker != null) {
            ((DoodleSticker) handlingSticker).setEraseMode(!((DoodleSticker) handlingSticker).isEraseMode());
            invalidate();
        }
    }

    /**
     * Reshapes a doodle in erase mode with one finger, from the down snapshot: edge icons stretch
     * along one local axis, corner icons move that corner freely, skewing the shape.
     */
    public void onStretchStickerIconEvent(MotionEvent event) {
        if (handlingSticker != null && ((DoodleSticker) handlingSticker).isEraseMode() && event.getPointerCount() == 1) {
            if (currentIcon.getType() < 4) {
                // edge icons: scale along one axis, anchored at the opposite edge
                float[] center = new float[2];
                // The anchor is the midpoint of the opposite edge in down-time screen coordinates;
                // for the left icon (0) that is the midpoint of right-top and right-bottom.
                if (currentIcon.getType() == 0) {
                    center[0] = (downMappedPoints[2] + downMappedPoints[6]) / 2F;
                    center[1] = (downMappedPoints[3] + downMappedPoints[7]) / 2F;
                } else if (currentIcon.getType() == 1) {
                    center[0] = (downMappedPoints[4] + downMappedPoints[6]) / 2F;
                    center[1] = (downMappedPoints[5] + downMappedPoints[7]) / 2F;
                } else if (currentIcon.getType() == 2) {
                    center[0] = (downMappedPoints[0] + downMappedPoints[4]) / 2F;
                    center[1] = (downMappedPoints[1] + downMappedPoints[5]) / 2F;
                } else if (currentIcon.getType() == 3) {
                    center[0] = (downMappedPoints[0] + downMappedPoints[2]) / 2F;
                    center[1] = (downMappedPoints[1] + downMappedPoints[3]) / 2F;
                }

                float oldDis = MathUtils.dist(center[0], center[1], downX, downY);
                float newDis = MathUtils.dist(center[0], center[1], event.getX(), event.getY());
                // Adds the change in distance from the anchor, relative to the down edge length:
                // downWidth 300, distance 300 at down and 360 now give 1.2.
                float scale = 1 + (newDis - oldDis) / (currentIcon.getType() == 0 || currentIcon.getType() == 2 ? downWidth : downHeight);
                if (currentIcon.getType() == 0) {
                    // Scales in local coordinates with the opposite local edge as pivot, then
                    // applies downMatrix; a horizontal flip mirrors local x, so the pivot switches
                    // to the other local edge to stay opposite the dragged icon on screen.
                    moveMatrix.setScale(scale, 1, handlingSticker.isFlipHorizontal() ? 0 : handlingSticker.getWidth(), handlingSticker.getHeight() / 2F);
                } else if (currentIcon.getType() == 1) {
                    moveMatrix.setScale(1, scale, handlingSticker.getWidth() / 2F, handlingSticker.isFlipVertical() ? 0 : handlingSticker.getHeight());
                } else if (currentIcon.getType() == 2) {
                    moveMatrix.setScale(scale, 1, handlingSticker.isFlipHorizontal() ? handlingSticker.getWidth() : 0F, handlingSticker.getHeight() / 2F);
                } else if (currentIcon.getType() == 3) {
                    moveMatrix.setScale(1, scale, handlingSticker.getWidth() / 2F, handlingSticker.isFlipVertical() ? handlingSticker.getHeight() : 0);
                }
                moveMatrix.postConcat(downMatrix);
            } else {
                // corner icons: move one corner and map the quad onto the new points
                final float[] newPoints = new float[8];
                // Finger offset from the down point, added to the one corner being dragged; the
                // other three keep their down-time positions.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (currentIcon.getType() == 4) {
                    newPoints[0] = downMappedPoints[0] + dx;
                    newPoints[1] = downMappedPoints[1] + dy;
                    newPoints[2] = downMappedPoints[2];
                    newPoints[3] = downMappedPoints[3];
                    newPoints[4] = downMappedPoints[4];
                    newPoints[5] = downMappedPoints[5];
                    newPoints[6] = downMappedPoints[6];
                    newPoints[7] = downMappedPoints[7];
                } else if (currentIcon.getType() == 5) {
                    newPoints[0] = downMappedPoints[0];
                    newPoints[1] = downMappedPoints[1];
                    newPoints[2] = downMappedPoints[2] + dx;
                    newPoints[3] = downMappedPoints[3] + dy;
                    newPoints[4] = downMappedPoints[4];
                    newPoints[5] = downMappedPoints[5];
                    newPoints[6] = downMappedPoints[6];
                    newPoints[7] = downMappedPoints[7];
                } else if (currentIcon.getType() == 6) {
                    newPoints[0] = downMappedPoints[0];
                    newPoints[1] = downMappedPoints[1];
                    newPoints[2] = downMappedPoints[2];
                    newPoints[3] = downMappedPoints[3];
                    newPoints[4] = downMappedPoints[4] + dx;
                    newPoints[5] = downMappedPoints[5] + dy;
                    newPoints[6] = downMappedPoints[6];
                    newPoints[7] = downMappedPoints[7];
                } else if (currentIcon.getType() == 7) {
                    newPoints[0] = downMappedPoints[0];
                    newPoints[1] = downMappedPoints[1];
                    newPoints[2] = downMappedPoints[2];
                    newPoints[3] = downMappedPoints[3];
                    newPoints[4] = downMappedPoints[4];
                    newPoints[5] = downMappedPoints[5];
                    newPoints[6] = downMappedPoints[6] + dx;
                    newPoints[7] = downMappedPoints[7] + dy;
                }
                // Maps the four down corners onto the new ones, which can give a perspective
                // transform; pre-concatenating downMatrix makes it local to down-time screen, then
                // warped.
                moveMatrix.setPolyToPoly(downMappedPoints, 0, newPoints, 0, 4);
                moveMatrix.preConcat(downMatrix);
            }
            handlingSticker.setMatrix(moveMatrix);
        }
    }

    /**
     * Redraw so the selected text sticker hides or shows at once.
     */
    public void setHideCurrentTextSticker(boolean hide) {
        hideCurrentTextSticker = hide;
        invalidate();
    }

    /**
     * Selection as a text sticker, or null when nothing or another type is selected.
     */
    public TextSticker getCurrentTextSticker() {
        if (handlingSticker instanceof TextSticker) {
            return (TextSticker) handlingSticker;
        }
        return null;
    }

    /**
     * Selection as a doodle sticker, or null otherwise.
     */
    public DoodleSticker getCurrentBitmapSticker() {
        if (handlingSticker instanceof DoodleSticker) {
            return (DoodleSticker) handlingSticker;
        }
        return null;
    }

    /**
     * Applies a stored operation: 0 appends the sticker on top, 1 removes it, 2 puts back a saved
     * matrix; other values change nothing. The selection is cleared in all cases, and op 0 does
     * not check for an existing entry.
     */
    public void restore(StickerItem2 sticker, int op, Matrix matrix) {
        if (op == 0 && sticker != null) {
            stickers.add(sticker);
        } else if (op == 1) {
            stickers.remove(sticker);
        } else if (op == 2 && sticker != null && matrix != null) {
            sticker.setMatrix(matrix);
        }
        handlingSticker = null;
        invalidate();
    }

    /**
     * Returns false for null or a sticker not in the list; otherwise invokes the onStickerSelected
     * callback before removal, removes it and clears the selection if it was selected.
     */
    public boolean remove(StickerItem2 sticker) {
        if (sticker != null && stickers.contains(sticker)) {
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerSelected(sticker);
            }
            stickers.remove(sticker);
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
            invalidate();
            return true;
        }
        return false;
    }

}
