/*
 * Implements an interactive canvas that stacks cutout bitmaps over a background, which is either a
 * solid color or a fitted bitmap, and lets the user move, scale, rotate, flip, copy and delete
 * them by touch. The item list is both the draw order and the selection: the last entry is drawn
 * on top and carries the border and the four corner icons. That same last entry is the one that
 * gestures, the opacity setter and the settle animation change. onTouchEvent routes down, move and
 * up to downEvent, moveEvent and upEvent, which turn finger deltas into dTranslation, dScale and
 * dRotation; setTranslation, setScale and setRotate snap those values and post them onto the
 * selected item's matrix. Icon hit areas are the bounds onDraw last gave the icons, so hit testing
 * follows the last drawn frame. createBitmap and createColorPickerBitmap render the same stack off
 * screen, without the border, icons or guides.
 */
package com.tormero.photoeditor.view.cutout.edit;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.lb.library.VersionUtil;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.ServerImage;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.MatrixUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its own animator listener, so the settle animation started in upEvent feeds
 * onAnimationUpdate.
 */
public class CutoutEditView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Applied to both the on-screen and the off-screen canvases so transformed bitmaps are drawn
     * anti-aliased and filtered; a clear mask of 0 means the filter only adds these flags.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Bounds on the item's total matrix scale, not on a single step; setScale shrinks dScale so
     * the product stays inside them.
     */
    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 8.0f;
    /**
     * Covers the whole view from onSizeChanged and is passed to each item's createClipRegion when
     * hit testing a touch.
     */
    private final Region viewRegion = new Region();
    /**
     * Holds an Integer color from setColorBg, a Bitmap from either image setter, or null until one
     * is called; onDraw and createBitmap branch on its runtime type.
     */
    private Object bgObject;

    /**
     * Describe where the current background came from; each background setter rewrites all three,
     * so only the latest source is reported.
     */
    private boolean isCustomImage;
    private String imagePath;
    private ServerImage serverImage;

    /**
     * Last size from onSizeChanged; addImage, setTranslation and viewRegion use these, while
     * onDraw, upEvent and createBitmap read getWidth and getHeight.
     */
    private int viewWidth;
    private int viewHeight;
    private ItemListener listener;

    /**
     * Index 0 is drawn first, and the last entry is drawn on top and is the selected item that
     * gestures, icons and setOpacity act on.
     */
    private List<EditItem> cutoutEditParamsList = new ArrayList<>();
    /**
     * Pointer positions from the previous event; moveEvent measures each step against them and
     * then overwrites them, so deltas are per event, not since touch down.
     */
    private final PointF fingerOnePoint = new PointF();
    private final PointF fingerTwoPoint = new PointF();

    /**
     * drag moves the selected item with one finger, and dragIcon scales and rotates it from the
     * zoom icon; showGuide makes onDraw paint centering guides. Touch down, a second finger and
     * lifting all clear the first two.
     */
    private boolean drag;
    private boolean dragIcon;
    private boolean showGuide;
    // 缩放比例
    private float dScale;
    // 旋转角度 	
    private float dRotation;
    // 位移距离 
    private float dTranslationX, dTranslationY;

    /**
     * Gesture rotation absorbed while the item sits on a multiple of 90 degrees; setRotate holds
     * the item still until its magnitude reaches 10.
     */
    private float rotationTemp;
    /**
     * Same hold for movement while the center sits on the view's center line, with a 40 pixel
     * threshold instead.
     */
    private float translationTempX;
    private float translationTempY;

    // 位图画笔
    private Paint bitmapPaint;
    // 背景画笔
    private Paint bgPaint;
    // 背景矩阵
    private Matrix bgMatrix;
    // 边框画笔
    private Paint selectBorderPaint;
    private Drawable iconDelete;
    private Drawable iconFlip;
    private Drawable iconCopy;
    private Drawable iconZoom;
    private Paint linePaint;
    private Drawable lineV;
    private Drawable lineH;

    /**
     * Runs for 150 ms after a touch ends to slide the selected item back inside the view.
     */
    private ValueAnimator animator;
    /**
     * Previous animated offsets; onAnimationUpdate translates by the difference between these and
     * each new value.
     */
    private float lastAnimationX;
    private float lastAnimationY;
    /**
     * Only stored and reported: setColorBg sets it, and both image setters clear it.
     */
    private boolean isPickerColor;

    public CutoutEditView(Context context) {
        this(context, null);
    }

    public CutoutEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgMatrix = new Matrix();

        selectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectBorderPaint.setColor(ContextCompat.getColor(context, R.color.c0053fa));
        selectBorderPaint.setStyle(Paint.Style.STROKE);
        selectBorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.0f));
        iconDelete = ContextCompat.getDrawable(context, R.drawable.ic_cutout_delete);
        iconFlip = ContextCompat.getDrawable(context, R.drawable.ic_cutout_flip);
        iconCopy = ContextCompat.getDrawable(context, R.drawable.ic_cutout_copy);
        iconZoom = ContextCompat.getDrawable(context, R.drawable.ic_cutout_zoom);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(context, R.color.c0053fa));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2.0f));
        // Dash pattern of 10 pixels drawn and 5 skipped, used for the cross lines onDraw shows
        // when the rotation is on an axis.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        lineV = ContextCompat.getDrawable(context, R.drawable.guide_line_vertical);
        lineH = ContextCompat.getDrawable(context, R.drawable.guide_line_horizontal);
        // A LightingColorFilter with this multiply color and zero add tints the guide drawables,
        // so white pixels become exactly this color.
        lineV.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, R.color.c0053fa), 0));
        lineH.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, R.color.c0053fa), 0));
        // Created without values; startAnimation supplies the translateX and translateY holders
        // before each start.
        animator = ValueAnimator.ofFloat();
        animator.setDuration(150);
        animator.addUpdateListener(this);


    }


    /**
     * Icon checks run in the order zoom, copy, flip, delete, so overlapping icons resolve to the
     * earlier one. Returning false, as after copy, flip or delete, tells Android this view does
     * not want the rest of the gesture, so one tap runs its action once; a zoom hit and the item
     * branch return true to keep receiving moves, the latter even when nothing was hit.
     */
    private boolean downEvent(MotionEvent event) {
        fingerOnePoint.x = event.getX(0);
        fingerOnePoint.y = event.getY(0);
        // Icon bounds are those set by the last onDraw; before the first draw they are empty and
        // match no point.
        if (iconZoom.getBounds().contains((int) fingerOnePoint.x, (int) fingerOnePoint.y)) {
            dragIcon = true;
            showGuide = true;
            return true;
        } else if (iconCopy.getBounds().contains((int) fingerOnePoint.x, (int) fingerOnePoint.y)) {
            // The copy is appended, so it becomes the selected, topmost item.
            EditItem cutoutEditParams = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).copy();
            cutoutEditParamsList.add(cutoutEditParams);
        } else if (iconFlip.getBounds().contains((int) fingerOnePoint.x, (int) fingerOnePoint.y)) {
            cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).flip();
        } else if (cutoutEditParamsList.size() > 1 && iconDelete.getBounds()
                .contains((int) fingerOnePoint.x, (int) fingerOnePoint.y)) {
            cutoutEditParamsList.remove(cutoutEditParamsList.size() - 1);
        } else {
            EditItem currentEditParam = null;
            // Every item is tested and the last match is kept, so when items overlap, the one
            // drawn highest wins.
            for (EditItem params : cutoutEditParamsList) {
                Region itemRegion = params.createClipRegion(viewRegion);
                if (itemRegion.contains((int) fingerOnePoint.x, (int) fingerOnePoint.y)) {
                    currentEditParam = params;
                }
            }
            if (currentEditParam != null) {
                // Moving the hit item to the end raises it to the top and makes it the target of
                // later moves; listener must be set by then.
                cutoutEditParamsList.remove(currentEditParam);
                cutoutEditParamsList.add(currentEditParam);
                listener.onItemChanged(currentEditParam);
                drag = true;
                showGuide = true;
                invalidate();
            }
            return true;
        }
        invalidate();
        return false;
    }


    /**
     * Three or more pointers change nothing. A single finger left after a two-finger gesture also
     * does nothing, since the second finger's down cleared drag and dragIcon.
     */
    private void moveEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            if (drag) {
                dTranslationX = event.getX(0) - fingerOnePoint.x;
                dTranslationY = event.getY(0) - fingerOnePoint.y;
                setTranslation();
            } else if (dragIcon) {
                // The zoom icon scales and rotates about the selected item's mapped center, using
                // how the finger's distance and angle around that point changed.
                float[] points = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).getMappedCenter();
                // 缩放
                dScale = GestureMath.scaleBetween(points[0], points[1], fingerOnePoint.x, fingerOnePoint.y,
                        event.getX(0), event.getY(0));
                setScale(points[0], points[1]);
                // 旋转
                dRotation = GestureMath.angleDifference(points[0], points[1], fingerOnePoint.x,
                        fingerOnePoint.y, event.getX(0), event.getY(0));
                setRotate(points[0], points[1]);
            }
            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
        } else if (event.getPointerCount() == 2) {
            dScale = GestureMath.scaleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y,
                    fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1),
                    event.getY(1));
            // Pivot is the midpoint of the previous finger positions; fingerTwoPoint was seeded by
            // ACTION_POINTER_DOWN.
            setScale(((fingerOnePoint.x + fingerTwoPoint.x) / 2), ((fingerOnePoint.y + fingerTwoPoint.y) / 2));
            dRotation = GestureMath.angleBetweenPairs(fingerOnePoint.x, fingerOnePoint.y,
                    fingerTwoPoint.x, fingerTwoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            setRotate((fingerOnePoint.x + fingerTwoPoint.x) / 2, (fingerOnePoint.y + fingerTwoPoint.y) / 2);
            // Stored only after both steps, since the scale and the rotation both need the
            // previous positions.
            fingerOnePoint.x = event.getX(0);
            fingerOnePoint.y = event.getY(0);
            fingerTwoPoint.x = event.getX(1);
            fingerTwoPoint.y = event.getY(1);
        }
    }


    /**
     * Gives the icon a square 32 dp on a side centered on the corner point, which is both where it
     * is drawn and its touch target.
     */
    private void setIconBounds(Drawable icon, float x, float y) {
        float offset = DensityUtils.dp2px(getContext(), 16.0f);
        icon.setBounds((int) (x - offset), (int) (y - offset), (int) (x + offset), (int) (y + offset));
    }

    /**
     * Acts on the selected item and must run after dRotation is set; the snap runs first, then a
     * hold keeps an item that is exactly on an axis from turning.
     */
    private void setRotate(float pivotX, float pivotY) {
        // Snaps toward the nearest multiple of 90 degrees. Turning toward it inside a 5 degree
        // window, the step is replaced by the distance to that axis, and the sign follows the
        // gesture. For example, degree 87 with a positive step gives dRotation 3, which lands on 90.
        EditItem item = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1);
        // 保留三位小数，避免浮点误差影响角度比较
        float degree = FloatMath.roundTo(MatrixUtils.getRotation(item.matrix), 3);
        // A flipped matrix reads its rotation backwards, so the step is turned to match while
        // snapping.
        float mirror = item.flipped ? -1 : 1;
        dRotation *= mirror;
        if (dRotation > 0) {
            if (degree > -5 && degree < 0) {
                dRotation = Math.abs(degree);
            } else if (degree > 85 && degree < 90) {
                dRotation = Math.abs(degree - 90);
            } else if (degree > 175 && degree < 180) {
                dRotation = Math.abs(degree - 180);
            } else if (degree > -95 && degree < -90) {
                dRotation = Math.abs(degree + 90);
            }
        } else if (dRotation < 0) {
            if (degree > 0 && degree < 5) {
                dRotation = -Math.abs(degree);
            } else if (degree > 90 && degree < 95) {
                dRotation = -Math.abs(degree - 90);
            } else if (degree > -180 && degree < -175) {
                dRotation = -Math.abs(180 + degree);
            } else if (degree > -90 && degree < -85) {
                dRotation = -Math.abs(degree + 90);
            }
        }
        dRotation *= mirror;

        // On an axis, steps accumulate in rotationTemp and are dropped until the total reaches 10
        // degrees; then only the current step is applied, the item leaves the axis and the total
        // resets. For example, steps of 3 at 90 degrees are held at totals 3, 6 and 9 and applied
        // at 12. The % keeps the sign, so -90 gives -0 and also counts as an axis.
        if (FloatMath.nearlyEqual(degree % 90, 0)) {
            rotationTemp += dRotation;
            if (Math.abs(rotationTemp) < 10) {
                dRotation = 0;
            }
        } else {
            rotationTemp = 0;
        }
        // postRotate applies after the item's existing transform, in view coordinates about the
        // pivot.
        item.matrix.postRotate(dRotation, pivotX, pivotY);
        invalidate();
    }


    /**
     * Clamps the step so scale times dScale stays within MIN_SCALE and MAX_SCALE. For example, at
     * scale 6 a step of 2 would give 12, so dScale becomes 8 / 6, about 1.33, landing exactly on
     * 8.
     */
    private void setScale(float pivotX, float pivotY) {
        EditItem item = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1);
        float scale = MatrixUtils.getScale(item.matrix);
        if (scale * dScale > MAX_SCALE) {
            dScale = MAX_SCALE / scale;
        } else if (scale * dScale < MIN_SCALE) {
            dScale = MIN_SCALE / scale;
        }
        item.matrix.postScale(dScale, dScale, pivotX, pivotY);
        invalidate();
    }

    /**
     * Snaps the selected item's mapped center onto the view center, each axis on its own. When the
     * center is moving toward it from within 20 pixels, the step is replaced by the exact
     * remaining distance: a center at x 530 in a 1080 wide view moving right by 4 moves 10 instead
     * and lands on 540.
     */
    private void setTranslation() {
        EditItem item = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1);
        float[] center = item.getMappedCenter();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        if (dTranslationX > 0) {
            if (center[0] < centerX && center[0] > centerX - 20) {
                dTranslationX = centerX - center[0];
            }
        } else if (dTranslationX < 0) {
            if (center[0] > centerX && center[0] < centerX + 20) {
                dTranslationX = centerX - center[0];
            }
        }

        if (dTranslationY > 0) {
            if (center[1] < centerY && center[1] > centerY - 20) {
                dTranslationY = centerY - center[1];
            }
        } else if (dTranslationY < 0) {
            if (center[1] > centerY && center[1] < centerY + 20) {
                dTranslationY = centerY - center[1];
            }
        }


        // On the center line, steps pile up in translationTempX and are dropped until their total
        // reaches 40 pixels, so the item sticks there briefly; off the line the total resets.
        if (FloatMath.nearlyEqual(center[0], centerX)) {
            translationTempX += dTranslationX;
            if (Math.abs(translationTempX) < 40) {
                dTranslationX = 0;
            }
        } else {
            translationTempX = 0;
        }

        if (FloatMath.nearlyEqual(center[1], centerY)) {
            translationTempY += dTranslationY;
            if (Math.abs(translationTempY) < 40) {
                dTranslationY = 0;
            }
        } else {
            translationTempY = 0;
        }

        item.matrix.postTranslate(dTranslationX, dTranslationY);
        invalidate();
    }

    /**
     * Any running settle is cancelled first, even when no holder is given and nothing restarts.
     * Holders are named translateX and translateY so onAnimationUpdate can read them by name.
     */
    private void startAnimation(PropertyValuesHolder translateXanimator,
                                PropertyValuesHolder translateYanimator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        List<PropertyValuesHolder> holderList = new ArrayList<>();
        if (translateXanimator != null) {
            holderList.add(translateXanimator);
        }
        if (translateYanimator != null) {
            holderList.add(translateYanimator);
        }
        if (holderList.isEmpty()) {
            return;
        }
        animator.setValues(holderList.toArray(new PropertyValuesHolder[0]));
        animator.start();
    }


    /**
     * Ends a gesture and hides the guides, then checks the selected item's mapped center against
     * the view edges. Each axis gets the distance back inside, animated from that value down to 0.
     * For example, a center at x -30 gives x = 30; a frame moving the value from 30 to 25
     * translates by 5, and the item ends 30 pixels further right with its center on the left edge.
     */
    private void upEvent(MotionEvent event) {
        drag = false;
        dragIcon = false;
        showGuide = false;
        invalidate();
        float x = 0;
        float y = 0;
        float[] center = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).getMappedCenter();
        if (center[0] < x) {
            x = 0 - center[0];
        } else if (center[0] > getWidth()) {
            x = getWidth() - center[0];
        }

        if (center[1] < y) {
            y = 0 - center[1];
        } else if (center[1] > getHeight()) {
            y = getHeight() - center[1];
        }
        PropertyValuesHolder translateXanimator = null;
        PropertyValuesHolder translateYanimator = null;
        if (x != 0) {
            translateXanimator = PropertyValuesHolder.ofFloat("translateX", x, 0);
        }
        if (y != 0) {
            translateYanimator = PropertyValuesHolder.ofFloat("translateY", y, 0);
        }
        // Seeding with the start values makes the first frame's difference count from the start
        // offset.
        lastAnimationX = x;
        lastAnimationY = y;
        startAnimation(translateXanimator, translateYanimator);
    }

    /**
     * Fits the bitmap inside the size recorded by onSizeChanged, centered, then halves it about
     * the view center and appends it as the selected item at full opacity. For example, a 2000 by
     * 1000 bitmap in a 1080 by 1920 view is wider in aspect, so it scales by 0.54 to 1080 by 540
     * with top offset 690, and ends 540 by 270 in the middle. Before layout both sizes are 0.
     */
    public void addImage(Bitmap bitmap) {
        EditItem cutoutEditParams = new EditItem(getContext(), bitmap, false);
        cutoutEditParams.index = 100;
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth / (float) bitmapHeight >= viewWidth / (float) viewHeight) {
            float scale = viewWidth / (float) bitmapWidth;
            float translateY = (viewHeight - viewWidth / (bitmapWidth / (float) bitmapHeight)) / 2f;
            matrix.setScale(scale, scale);
            matrix.postTranslate(0, translateY);
        } else {
            float scale = viewHeight / (float) bitmapHeight;
            float translateX = (viewWidth - viewHeight * (bitmapWidth / (float) bitmapHeight)) / 2f;
            matrix.setScale(scale, scale);
            matrix.postTranslate(translateX, 0);
        }

        matrix.postScale(0.5f, 0.5f, viewWidth / 2f, viewHeight / 2f);
        cutoutEditParams.matrix = matrix;
        cutoutEditParamsList.add(cutoutEditParams);
        invalidate();
    }

    /**
     * Renders the background and items, without border, icons or guides, into a view-sized ARGB
     * bitmap, then crops by background type: a color keeps the full view, a bitmap keeps the area
     * its fitted image covers, and with no background the crop is the union of the items' corner
     * boxes clamped to the view.
     */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(mDrawFilter);
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Bitmap) {
            Bitmap bgBitmap = (Bitmap) bgObject;
            canvas.drawBitmap(bgBitmap, bgMatrix, bgPaint);
        }

        for (EditItem params : cutoutEditParamsList) {
            // index is opacity in percent: 100 gives 255, and 50 gives 127 after truncating 127.5.
            bitmapPaint.setAlpha((int) ((params.index * 255) / 100f));
            canvas.drawBitmap(params.bitmap, params.matrix, bitmapPaint);
        }

        if (bgObject instanceof Integer) {
            return bitmap;
        }

        if (bgObject instanceof Bitmap) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            Bitmap bgBitmap = (Bitmap) bgObject;
            // Same fit rule as setBackgroundBitmapFitView, so the crop matches the drawn image.
            // For example, a 1000 by 1000 image in a 1080 by 1920 view gives left 0, top 420,
            // right 1080 and bottom 1500, a 1080 square.
            if (bgBitmap.getWidth() / (float) bgBitmap.getHeight() >
                    getWidth() / (float) getHeight()) {
                right = getWidth();
                left = 0;
                top = (int) ((getHeight() - getWidth() / (bgBitmap.getWidth() / (float) bgBitmap.getHeight())) / 2f);
                bottom = (int) ((getHeight() + getWidth() / (bgBitmap.getWidth() / (float) bgBitmap.getHeight())) / 2f);
            } else {
                left = (int) ((getWidth() - getHeight() * (bgBitmap.getWidth() / (float) bgBitmap.getHeight())) / 2f);
                right = (int) ((getWidth() + getHeight() * (bgBitmap.getWidth() / (float) bgBitmap.getHeight())) / 2f);
                top = 0;
                bottom = getHeight();
            }
            return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        }


        // Starts inverted so the first item's corners set the box; each item's eight mapped values
        // are read as four x, y pairs.
        float minX = getWidth();
        float minY = getHeight();
        float maxX = 0;
        float maxY = 0;

        for (EditItem param : cutoutEditParamsList) {
            float[] borders = param.getMappedPoints();
            minX = Math.min(minX, FloatMath.minOf(borders[0], borders[2], borders[4], borders[6]));
            minY = Math.min(minY, FloatMath.minOf(borders[1], borders[3], borders[5], borders[7]));
            maxX = Math.max(maxX, FloatMath.maxOf(borders[0], borders[2], borders[4], borders[6]));
            maxY = Math.max(maxY, FloatMath.maxOf(borders[1], borders[3], borders[5], borders[7]));
        }

        // Clamping to the view keeps the crop inside the bitmap, and right and bottom are turned
        // into a width and a height here.
        int left = (int) Math.max(0, minX);
        int top = (int) Math.max(0, minY);
        int right = (int) Math.min(getWidth(), maxX) - left;
        int bottom = (int) Math.min(getHeight(), maxY) - top;
        return Bitmap.createBitmap(bitmap, left, top, right, bottom);
    }


    /**
     * 给取色器使用，去除背景图片
     */
    public Bitmap createColorPickerBitmap() {
        // Pixels outside the items stay transparent, and the result keeps the full view size
        // without cropping.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(mDrawFilter);
        for (EditItem params : cutoutEditParamsList) {
            bitmapPaint.setAlpha((int) ((params.index * 255) / 100f));
            canvas.drawBitmap(params.bitmap, params.matrix, bitmapPaint);
        }

        return bitmap;
    }


    public Object getBgObject() {
        return bgObject;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ServerImage getServerImage() {
        return serverImage;
    }

    public boolean isCustomImage() {
        return isCustomImage;
    }


    public boolean isPickerColor() {
        return isPickerColor;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float xOffset = 0;
        float yOffset = 0;
        Object translateX = animation.getAnimatedValue("translateX");
        if (null != translateX) {
            xOffset = lastAnimationX - (float) translateX;
            lastAnimationX = (float) translateX;
        }
        Object translateY = animation.getAnimatedValue("translateY");
        if (null != translateY) {
            yOffset = lastAnimationY - (float) translateY;
            lastAnimationY = (float) translateY;
        }
        if (xOffset != 0 || yOffset != 0) {
            cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).matrix.postTranslate(xOffset, yOffset);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        if (bgObject instanceof Integer) {
            canvas.drawColor((Integer) bgObject);
        } else if (bgObject instanceof Bitmap) {
            canvas.drawBitmap((Bitmap) bgObject, bgMatrix, bgPaint);
        }

        for (EditItem params : cutoutEditParamsList) {
            bitmapPaint.setAlpha((int) ((params.index * 255) / 100f));
            canvas.drawBitmap(params.bitmap, params.matrix, bitmapPaint);
        }

        if (cutoutEditParamsList.size() > 0) {
            EditItem item = cutoutEditParamsList.get(cutoutEditParamsList.size() - 1);
            // The eight values are four corner x, y pairs: delete goes on the first, flip on the
            // second, copy on the third and zoom on the fourth. Setting the bounds here also sets
            // where downEvent looks for taps.
            float[] borders = item.getMappedBorder();
            Path path = item.createPath(borders);
            canvas.drawPath(path, selectBorderPaint);
            if (cutoutEditParamsList.size() > 1) {
                setIconBounds(iconDelete, borders[0], borders[1]);
                iconDelete.draw(canvas);
            }
            setIconBounds(iconFlip, borders[2], borders[3]);
            iconFlip.draw(canvas);
            setIconBounds(iconCopy, borders[4], borders[5]);
            iconCopy.draw(canvas);
            setIconBounds(iconZoom, borders[6], borders[7]);
            iconZoom.draw(canvas);

            if (showGuide) {
                float[] center = item.getMappedCenter();
                // When the center is on the vertical center line, 100 pixel marks are drawn at the
                // top and bottom edges; the horizontal case draws them at the left and right
                // edges.
                if (FloatMath.nearlyEqual(center[0], (getWidth()) / 2f)) {
                    lineV.setBounds((int) center[0] - 5, 0, (int) center[0] + 5, 100);
                    lineV.draw(canvas);
                    lineV.setBounds((int) center[0] - 5, getHeight() - 100, (int) center[0] + 5,
                            getHeight());
                    lineV.draw(canvas);
                }

                if (FloatMath.nearlyEqual(center[1], (getHeight()) / 2f)) {
                    lineH.setBounds(0, (int) center[1] - 5, 100, (int) center[1] + 5);
                    lineH.draw(canvas);
                    lineH.setBounds(getWidth() - 100, (int) center[1] - 5, getWidth(), (int) center[1] + 5);
                    lineH.draw(canvas);
                }

                // 保留三位小数，避免浮点误差影响角度比较
                float degree = FloatMath.roundTo(MatrixUtils.getRotation(item.matrix), 3);
                // Dashed cross lines of half getSize each way show that the item sits on an axis,
                // the same test setRotate uses for its hold.
                if (FloatMath.nearlyEqual(degree % 90, 0)) {
                    float size = item.getSize() / 2f;
                    canvas.drawLine(center[0], center[1], center[0] - size, center[1], linePaint);
                    canvas.drawLine(center[0], center[1], center[0] + size, center[1], linePaint);
                    canvas.drawLine(center[0], center[1], center[0], center[1] - size, linePaint);
                    canvas.drawLine(center[0], center[1], center[0], center[1] + size, linePaint);
                }
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        viewWidth = w;
        viewHeight = h;
        viewRegion.set(new Rect(0, 0, viewWidth, viewHeight));
        setBackgroundBitmapFitView(getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drag = false;
                dragIcon = false;
                return downEvent(event);
            // A second finger switches to two-finger scaling and rotating; pointers 0 and 1 become
            // the previous positions for the next move.
            case MotionEvent.ACTION_POINTER_DOWN:
                fingerOnePoint.x = event.getX(0);
                fingerOnePoint.y = event.getY(0);
                fingerTwoPoint.x = event.getX(1);
                fingerTwoPoint.y = event.getY(1);
                drag = false;
                dragIcon = false;
                showGuide = true;
                break;
            case MotionEvent.ACTION_MOVE:
                moveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                upEvent(event);
                break;
        }
        return true;
    }

    /**
     * Fits a bitmap background inside width by height, centered and keeping its aspect; a color or
     * missing background is left alone. For example, 2000 by 1000 in 1080 by 1920 scales by 0.54
     * and shifts down by (1920 - 540) / 2 = 690.
     */
    public void setBackgroundBitmapFitView(int width, int height) {
        if (bgObject instanceof Bitmap) {
            Bitmap bgBitmap = (Bitmap) bgObject;
            bgMatrix.reset();
            if (bgBitmap.getWidth() / (float) bgBitmap.getHeight() > width / (float) height) {
                float scale = width / (float) bgBitmap.getWidth();
                float translateY = (height - bgBitmap.getHeight() * scale) / 2f;
                bgMatrix.postScale(scale, scale);
                bgMatrix.postTranslate(0, translateY);
            } else {
                float scale = height / (float) bgBitmap.getHeight();
                float translateX = (width - bgBitmap.getWidth() * scale) / 2f;
                bgMatrix.postScale(scale, scale);
                bgMatrix.postTranslate(translateX, 0);
            }
        }
    }

    /**
     * The int is stored boxed as an Integer, which is how onDraw and createBitmap recognise a
     * color; the image source fields are cleared.
     */
    public void setColorBg(int color, boolean isPickerColor) {
        bgObject = color;
        this.isPickerColor = isPickerColor;
        serverImage = null;
        imagePath = null;
        isCustomImage = false;
        invalidate();
    }

    /**
     * Called before layout, the fit uses a size of 0; onSizeChanged refits once the real size is
     * known.
     */
    public void setCustomImageBg(Bitmap bitmap, String imagePath) {
        bgObject = bitmap;
        isPickerColor = false;
        serverImage = null;
        this.imagePath = imagePath;
        isCustomImage = true;
        setBackgroundBitmapFitView(getWidth(), getHeight());
        invalidate();
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to the selected item and is read as a percentage, since drawing maps 100 to alpha
     * 255.
     */
    public void setOpacity(int opacity) {
        cutoutEditParamsList.get(cutoutEditParamsList.size() - 1).index = opacity;
        invalidate();
    }

    /**
     * The reported image path is the server image's unzip path with /picture appended; as with a
     * custom image, the bitmap is refit to the current size.
     */
    public void setServerImageBg(Bitmap bitmap, ServerImage serverImage) {
        bgObject = bitmap;
        isPickerColor = false;
        this.serverImage = serverImage;
        imagePath = serverImage.getUnzipPath().concat("/picture");
        isCustomImage = false;
        setBackgroundBitmapFitView(getWidth(), getHeight());
        invalidate();
    }

}
