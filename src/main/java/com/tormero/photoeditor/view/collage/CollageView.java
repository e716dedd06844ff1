/*
 * Shows a set of collage photos inside the shape slots of a template and turns touch gestures into
 * edits. The touch path runs from onTouchEvent into downEvent, moveEvent and upEvent. These drive
 * one shared CollageAction state, which onDraw and two delayed runnables also read: tap, double
 * tap, drag, pinch-rotate, edge adjust and two kinds of photo swap. A shape refers to its photo
 * only by a position in collagePhotos, and a negative index means an empty slot. Adding, deleting,
 * replacing or swapping photos is therefore index bookkeeping followed by loadBitmaps or
 * refreshLayoutPhoto. onSizeChanged re-lays out the template once the real view size is known.
 */
package com.tormero.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.entity.CollagePhoto;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.view.collage.helper.CollageTemplateHelper;
import com.tormero.photoeditor.view.collage.template.LayoutInfo;
import com.tormero.photoeditor.view.collage.template.ShapeInfo;
import com.tormero.photoeditor.view.collage.template.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class CollageView extends View {

    private CollageActivity activity;
    private Template template;

    /**
     * Supplied by setCollagePhotos and kept by reference. Shapes point into this list by position,
     * so its order is what binds a photo to a slot.
     */
    private List<CollagePhoto> collagePhotos;
    /**
     * One shape per LayoutInfo of the current template, rebuilt by setTemplate. Where hit regions
     * overlap, the later entry wins.
     */
    private List<CollageShape> collageLayouts;
    /**
     * Frames built from the template's ShapeInfo. They are drawn above the photos and re-laid out
     * whenever padding, space or a slot edge changes.
     */
    private List<Frame> shapeLayouts;
    // 当前选中模板
    private CollageShape currentLayout;

    /**
     * padding and space are percentages of getMaxSpace, not pixels; getRealPadding and
     * getRealSpace convert them.
     */
    private int padding;
    private int space;
    private int radius;
    /**
     * Cached in onSizeChanged and zero until the first layout pass, which is why onSizeChanged
     * repeats the layout done in setTemplate.
     */
    private int viewWidth;
    private int viewHeight;
    //最大边框宽度
    private int borderMaxWidth;
    /**
     * Pixel width, computed in integer math as borderMaxWidth * borderRatio / 100. For example, a
     * 48 px maximum with ratio 33 gives 1584 / 100 = 15.
     */
    private int borderWidth;

    private Paint selectBorderPaint;
    //左 右边框拖动
    private Drawable leftAdjustDrawable;
    private Drawable topAdjustDrawable;
    private Drawable rightAdjustDrawable;
    private Drawable bottomAdjustDrawable;
    //水平方向 宽高
    private int hDrawableWidth;
    private int hDrawableHeight;
    //垂直方向 宽高
    private int vDrawableWidth;
    private int vDrawableHeight;

    /**
     * Added to every canvas drawn here, so bitmaps get antialiasing and bitmap filtering even when
     * a shape's own paint lacks those flags.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Gesture state shared by the touch handlers, onDraw and the delayed runnables. upEvent
     * returns it to NONE at the end of every gesture.
     */
    private CollageAction action;
    /**
     * Handle pressed when ADJUST began; moveEvent compares it by identity against the four handle
     * fields.
     */
    private Drawable currentDrawable;

    /**
     * Time of the last single-finger down on a filled slot. A second down within 250 ms of it
     * counts as a double tap.
     */
    private long lastClickTime;

    private boolean adjusting = false;
    //边框宽度百分比
    private int borderRatio = 50;
    //边框颜色
    private int borderColor = 0;
    // 边框颜色是否由取色器选取
    private boolean isPickerBorderColor;

    private AdjustFilter adjustFilter;
    private Filter filter;
    private int filterSetPosition;
    private Filter glitchFilter;

    /**
     * Snapshot of the dragged slot, rendered when a long press starts SWAP1 and dropped on
     * release.
     */
    private Bitmap swapBitmap;
    private Paint swapBitmapPaint;

    private Matrix swapMatrix = new Matrix();
    private DashPathEffect dashPathEffect;
    private Paint swap1BorderPaint;
    private Paint swap2BorderPaint;

    private CollageController operateListener;
    /**
     * Slot under the finger during a swap. In SWAP1 it gets a red outline; it is null over empty
     * space.
     */
    private CollageShape swapLayout;


    private boolean adjustEnabled = true;
    private boolean moveEnabled = true;
    private boolean isLoadingPhoto;
    private boolean swapEnabled = true;

    /**
     * When true, onDraw skips empty slots, the selection outline and the edge handles.
     */
    private boolean isOutput = false;

    // 单击事件
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentLayout != null && operateListener != null) {
                operateListener.attach(currentLayout);
            }
        }
    };

    // 长按换图
    private Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (action == CollageAction.DOWN && currentLayout != null) {
                action = CollageAction.SWAP1;

                // The snapshot is scaled 1.2x about its own centre, then moved so that centre sits
                // on the slot's bounds centre. For example, a 200x100 snapshot over bounds centred
                // at (300,500) is translated by (200,450).
                swapBitmap = currentLayout.render();
                swapMatrix.setScale(1.2f, 1.2f, swapBitmap.getWidth() / 2f, swapBitmap.getHeight() / 2f);
                swapMatrix.postTranslate(currentLayout.getBounds().centerX() - swapBitmap.getWidth() / 2f, currentLayout.getBounds().centerY() - swapBitmap.getHeight() / 2f);
                invalidate();
            }
        }
    };

    protected PointF onePoint = new PointF();
    protected PointF twoPoint = new PointF();

    public CollageView(Context context) {
        this(context, null);
    }
    public CollageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The context is cast to CollageActivity because processing, runOnUiThread and findViewById on
     * the activity are used throughout; any other host context fails the cast.
     */
    public CollageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (CollageActivity) context;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Padding, space and radius start from app settings as percentages.
        padding = AppSettings.getInstance().getCollagePaddingDefault();
        space = AppSettings.getInstance().getCollageSpaceDefault();
        radius = AppSettings.getInstance().getCollageRadiusDefault();

        collageLayouts = new ArrayList<>();
        shapeLayouts = new ArrayList<>();

        // The border maximum is 16 dp; the initial ratio of 50 gives half of that.
        borderMaxWidth = DensityUtils.dp2px(context, 16);
        borderWidth = borderMaxWidth * borderRatio / 100;

        selectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectBorderPaint.setColor(ContextCompat.getColor(context, R.color.collage_select_border));
        selectBorderPaint.setStyle(Paint.Style.STROKE);
        selectBorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));

        // Each edge gets its own Drawable instance, so each keeps its own bounds and moveEvent can
        // tell them apart by identity.
        leftAdjustDrawable = ContextCompat.getDrawable(context, R.drawable.collage_adjust_horizontal).mutate();
        topAdjustDrawable = ContextCompat.getDrawable(context, R.drawable.collage_adjust_vertical).mutate();
        rightAdjustDrawable = ContextCompat.getDrawable(context, R.drawable.collage_adjust_horizontal).mutate();
        bottomAdjustDrawable = ContextCompat.getDrawable(context, R.drawable.collage_adjust_vertical).mutate();

        hDrawableWidth = DensityUtils.dp2px(context, 16);
        hDrawableHeight = DensityUtils.dp2px(context, 32);
        vDrawableWidth = DensityUtils.dp2px(context, 32);
        vDrawableHeight = DensityUtils.dp2px(context, 16);

        swapBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        swapBitmapPaint.setAlpha(200);

        swap1BorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        swap1BorderPaint.setColor(Color.RED);
        swap1BorderPaint.setStyle(Paint.Style.STROKE);
        swap1BorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));

        swap2BorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        swap2BorderPaint.setColor(Color.RED);
        swap2BorderPaint.setStyle(Paint.Style.STROKE);
        swap2BorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));

        // 4 px dash and 4 px gap, used in SWAP2 to outline every slot except the source.
        dashPathEffect = new DashPathEffect(new float[]{4, 4}, 0);
    }
    // 单击事件
    private void captureClickEvent(boolean start) {
        removeCallbacks(clickRunnable);
        if (start) {
            postDelayed(clickRunnable, 250);
        }
    }
    // 长按替换
    private void captureLongClickEvent(boolean start) {
        removeCallbacks(longClickRunnable);
        if (start) {
            postDelayed(longClickRunnable, 500);
        }
    }
    // 单触点 双触点 按下
    private void downEvent(MotionEvent event) {
        // In SWAP2 the target is chosen on release, so presses are ignored.
        if (action == CollageAction.SWAP2) {
            return;
        }
        if (event.getPointerCount() == 1) {
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
            // Handles are only live once a slot is already selected, so the first tap selects and
            // a later press can adjust.
            if (CollageTemplateHelper.canAdjust(template) && currentLayout != null && adjustEnabled) {
                // 按下Drawable
                currentDrawable = findDownAtDrawable(onePoint.x, onePoint.y);
                if (currentDrawable != null) {
                    action = CollageAction.ADJUST;
                    return;
                }
            }
            // 判断当前模板
            currentLayout = findDownAtCollageLayout(onePoint.x, onePoint.y);
            if (currentLayout != null) {
                action = CollageAction.DOWN;
                // An empty slot is selected without a detach, a long press or a double-tap check.
                if (currentLayout.getIndex() < 0) {
                    return;
                }
                if (operateListener != null) {
                    operateListener.detach(currentLayout);
                }
                if (swapEnabled) {
                    captureLongClickEvent(true);
                }
                // The interval is measured between two downs. A second down within 250 ms switches
                // to DOUBLE_TAP, cancels the pending click and calls toggleMatrix. The long press
                // armed just above then does nothing, because the state is no longer DOWN.
                if (System.currentTimeMillis() - lastClickTime < 250) {
                    action = CollageAction.DOUBLE_TAP;
                    captureClickEvent(false);
                    currentLayout.toggleMatrix();
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                action = CollageAction.NONE;
                if (operateListener != null) {
                    operateListener.begin();
                }
            }
        } else if (event.getPointerCount() == 2) {
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
            twoPoint.x = event.getX(1);
            twoPoint.y = event.getY(1);
            if (action == CollageAction.DOWN || action == CollageAction.MOVE) {
                action = CollageAction.ZOOM;
                captureLongClickEvent(false);
            }
        }
    }
    // 按下 找到模板
    private CollageShape findDownAtCollageLayout(float x, float y) {
        // Checks every shape and keeps the last whose region contains the point. Returns null when
        // no region does.
        CollageShape layout = null;
        for (CollageShape l : collageLayouts) {
            if (l.getRegion().contains((int) x, (int) y)) {
                layout = l;
            }
        }
        return layout;
    }

    // 模板中 拖动按钮
    private Drawable findDownAtDrawable(float x, float y) {
        if (currentLayout.canLeftAdjust() && leftAdjustDrawable.getBounds().contains((int) x, (int) y)) {
            return leftAdjustDrawable;
        }
        if (currentLayout.canTopAdjust() && topAdjustDrawable.getBounds().contains((int) x, (int) y)) {
            return topAdjustDrawable;
        }
        if (currentLayout.canRightAdjust() && rightAdjustDrawable.getBounds().contains((int) x, (int) y)) {
            return rightAdjustDrawable;
        }
        if (currentLayout.canBottomAdjust() && bottomAdjustDrawable.getBounds().contains((int) x, (int) y)) {
            return bottomAdjustDrawable;
        }
        return null;
    }
    /**
     * One tenth of the shorter view side; for example, 1080x1440 gives 108 px. It is 0 before the
     * view is measured.
     */
    private float getMaxSpace() {
        return Math.min(viewWidth, viewHeight) / 10.0f;
    }

    /**
     * Percentage of getMaxSpace; with 108 px and padding 50 this is 54 px.
     */
    private float getRealPadding(int padding) {
        return getMaxSpace() / 100.0f * padding;
    }

    private float getRealSpace(int space) {
        return getMaxSpace() / 100.0f * space;
    }

    /**
     * One finger: the delta since the last event is applied and then onePoint advances, so each
     * event moves by the increment, not the total. Two fingers: both points advance after every
     * event.
     */
    private void moveEvent(MotionEvent event) {
        if (action == CollageAction.SWAP2) {
            return;
        }
        if (event.getPointerCount() == 1) {
            if (action == CollageAction.DOWN) {
                // Either axis must move more than 5 px before a press becomes a drag. Smaller
                // moves return before onePoint is updated, so the slop is measured from the
                // original down point.
                if (Math.abs(event.getX(0) - onePoint.x) > 5 || Math.abs(event.getY(0) - onePoint.y) > 5) {
                    action = CollageAction.MOVE;
                    captureLongClickEvent(false);
                } else {
                    return;
                }
            }
            if (action == CollageAction.MOVE) {
                // With an empty slot, or moving disabled, the image stays put while the state
                // keeps tracking the finger.
                if (currentLayout != null && currentLayout.getIndex() >= 0 && moveEnabled) {
                    currentLayout.translate(event.getX(0) - onePoint.x, event.getY(0) - onePoint.y);
                }
            } else if (action == CollageAction.ADJUST) {
                // The helper gets the slot's position in collageLayouts and the delta along one
                // axis. The frames are then re-laid out so they follow the moved edge.
                if (currentLayout != null) {
                    if (currentDrawable == leftAdjustDrawable) {
                        CollageTemplateHelper.adjustLeft(template, collageLayouts, getMaxSpace(), getRealSpace(space), collageLayouts.indexOf(currentLayout), event.getX(0) - onePoint.x);
                    } else if (currentDrawable == topAdjustDrawable) {
                        CollageTemplateHelper.adjustTop(template, collageLayouts, getMaxSpace(), getRealSpace(space), collageLayouts.indexOf(currentLayout), event.getY(0) - onePoint.y);
                    } else if (currentDrawable == rightAdjustDrawable) {
                        CollageTemplateHelper.adjustRight(template, collageLayouts, getMaxSpace(), getRealSpace(space), collageLayouts.indexOf(currentLayout), event.getX(0) - onePoint.x);
                    } else if (currentDrawable == bottomAdjustDrawable) {
                        CollageTemplateHelper.adjustBottom(template, collageLayouts, getMaxSpace(), getRealSpace(space), collageLayouts.indexOf(currentLayout), event.getY(0) - onePoint.y);
                    }
                    CollageTemplateHelper.layoutShapes(template, collageLayouts, shapeLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
                }
            } else if (action == CollageAction.SWAP1) {
                // The snapshot follows the finger. The slot under it becomes the drop target, and
                // that can be the source slot itself.
                swapMatrix.postTranslate(event.getX(0) - onePoint.x, event.getY(0) - onePoint.y);
                swapLayout = findDownAtCollageLayout(event.getX(0), event.getY(0));
            }
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
        } else if (event.getPointerCount() == 2) {
            // Scale and rotation both come from the previous and current finger pairs and are
            // applied about the midpoint of the previous pair.
            if (action == CollageAction.ZOOM) {
                if (currentLayout != null && currentLayout.getIndex() >= 0 && moveEnabled) {
                    float scale = GestureMath.scaleBetweenPairs(onePoint.x, onePoint.y, twoPoint.x, twoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    currentLayout.scale(scale, (this.onePoint.x + twoPoint.x) / 2.0f, (this.onePoint.y + twoPoint.y) / 2.0f);
                    float ra = GestureMath.angleBetweenPairs(onePoint.x, onePoint.y, twoPoint.x, twoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    currentLayout.rotate(ra, (this.onePoint.x + twoPoint.x) / 2.0f, (this.onePoint.y + twoPoint.y) / 2.0f);
                }
            }
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
            twoPoint.x = event.getX(1);
            twoPoint.y = event.getY(1);
        }
    }

    /**
     * Exchanges only the photo indices and resets both matrices. The bitmaps are already loaded,
     * so refreshLayoutPhoto is enough. Nothing happens if either slot is null.
     */
    private void swapPhoto(CollageShape layout1, CollageShape layout2) {
        if (layout1 != null && layout2 != null) {
            int index = layout1.getIndex();
            layout1.setIndex(layout2.getIndex());
            layout1.resetMatrix();

            layout2.setIndex(index);
            layout2.resetMatrix();

            refreshLayoutPhoto();
        }
    }

    /**
     * UP, CANCEL and OUTSIDE all arrive here, so a cancelled gesture also ends a swap.
     */
    private void upEvent(MotionEvent event) {
        // A released plain press becomes a single tap once the 250 ms delay passes.
        if (action == CollageAction.DOWN) {
            captureLongClickEvent(false);
            captureClickEvent(true);
        } else if (action == CollageAction.SWAP1) {
            if (swapLayout != null && swapLayout != currentLayout) {
                swapPhoto(currentLayout, swapLayout);
            }
            swapLayout = null;
            swapBitmap = null;
            setCurrentLayoutNull();
        } else if (action == CollageAction.SWAP2) {
            swapLayout = findDownAtCollageLayout(event.getX(0), event.getY(0));
            if (swapLayout != null && swapLayout != currentLayout) {
                swapPhoto(currentLayout, swapLayout);
            }
            swapLayout = null;
            activity.findViewById(R.id.collage_swap_tip).setVisibility(View.GONE);
            setCurrentLayoutNull();
        }
        action = CollageAction.NONE;
    }

    /**
     * The target is the selected slot if it is empty, otherwise the first empty slot. If no slot
     * is empty, the photo is still appended but stays unassigned, and end is called without a
     * reload. Otherwise bitmaps reload and setAddCurrentLayout moves the selection to the next
     * empty slot.
     */
    public void addPhoto(CollagePhoto collagePhoto) {
        isLoadingPhoto = true;

        boolean find = false;
        if (currentLayout == null || currentLayout.getIndex() >= 0) {
            for (CollageShape l : collageLayouts) {
                if (l.getIndex() < 0) {
                    find = true;
                    collagePhotos.add(collagePhoto);
                    l.setIndex(collagePhotos.indexOf(collagePhoto));
                    break;
                }
            }
        } else {
            find = true;
            collagePhotos.add(collagePhoto);
            currentLayout.setIndex(collagePhotos.indexOf(collagePhoto));
        }
        if (!find) {
            collagePhotos.add(collagePhoto);
            if (operateListener != null) {
                operateListener.end();
            }
            return;
        }
        loadBitmaps();
        setAddCurrentLayout();
    }

    /**
     * A photo counts as missing when its real path or its source photo's data path no longer
     * exists. If every photo is missing the activity finishes; otherwise the missing ones are
     * removed and onSelect is called. An empty list does nothing.
     */
    public void checkPhotoExists() {
        List<CollagePhoto> list = new ArrayList<>();
        for (CollagePhoto cp : collagePhotos) {
            if (!FileUtils.exists(cp.getRealPath()) || !FileUtils.exists(cp.getPhoto().getData())) {
                list.add(cp);
            }
        }
        if (list.size() > 0) {
            if (list.size() == collagePhotos.size()) {
                activity.finish();
            } else {
                collagePhotos.removeAll(list);
                if (operateListener != null) {
                    operateListener.onSelect();
                }
            }
        }
    }

    /**
     * Draws only the slot photos, without frames, selection or handles, into a bitmap the size of
     * the view. Bitmap.createBitmap throws if the view has zero width or height.
     */
    public Bitmap createColorPickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(mDrawFilter);
        if (collageLayouts != null) {
            for (CollageShape l : collageLayouts) {
                l.draw(canvas, false);
            }
        }
        return bitmap;
    }

    /**
     * Only removes the selected slot's photo from collagePhotos and notifies onSelect; this method
     * reloads no bitmaps.
     */
    public void deleteCurrentPhoto() {
        if (currentLayout != null && currentLayout.getIndex() >= 0) {
            isLoadingPhoto = true;
            collagePhotos.remove(currentLayout.getIndex());
            if (operateListener != null) {
                operateListener.onSelect();
            }
        }
    }

    /**
     * Matches on the wrapped photo's equals. If several entries match, the last one found is
     * removed; no match does nothing.
     */
    public void deletePhoto(CollagePhoto photo) {
        int index = -1;
        for (CollagePhoto cp : collagePhotos) {
            if (cp.getPhoto().equals(photo.getPhoto())) {
                index = collagePhotos.indexOf(cp);
            }
        }
        if (index >= 0) {
            isLoadingPhoto = true;
            collagePhotos.remove(index);
            if (operateListener != null) {
                operateListener.onSelect();
            }
        }
    }

    public CollageAction getAction() {
        return action;
    }

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public List<CollageShape> getCollageLayouts() {
        return collageLayouts;
    }

    public List<CollagePhoto> getCollagePhotos() {
        return collagePhotos;
    }

    public CollageShape getCurrentLayout() {
        return currentLayout;
    }

    /**
     * Null when nothing is selected, the slot is empty, or its index is past the end of
     * collagePhotos. The filter setters treat null as "apply to all photos".
     */
    public CollagePhoto getCurrentPhoto() {
        if (currentLayout != null && currentLayout.getIndex() >= 0 && currentLayout.getIndex() < collagePhotos.size()) {
            return collagePhotos.get(currentLayout.getIndex());
        }
        return null;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public int getRadius() {
        return radius;
    }

    public Template getTemplate() {
        return template;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // setLayerType in the constructor may get here while the layout is still inflating.
        View guideLineView = activity.findViewById(R.id.guide_line_view);
        if (guideLineView != null) guideLineView.invalidate();
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    public boolean isLoadingPhoto() {
        return isLoadingPhoto;
    }

    public boolean isPickerBorderColor() {
        return isPickerBorderColor;
    }

    /**
     * Shows the activity's processing state, then decodes every photo on a background executor,
     * passing the photo count to ImageLoader. It then returns to the UI thread to push bitmaps
     * into the shapes and clear the loading flag. A photo whose load throws keeps its previous
     * bitmap. With a null or empty list, that UI work runs at once on the caller's thread.
     */
    public void loadBitmaps() {
        activity.processing(true);
        if (!ListUtils.isEmpty(collagePhotos)) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (CollagePhoto cp : collagePhotos) {
                        try {
                            cp.setBitmap(ImageLoader.loadBitmapSync(activity, collagePhotos.size(), cp.getRealPath(), cp.getTransformation()));
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayoutPhoto();
                            activity.processing(false);
                            isLoadingPhoto = false;
                        }
                    });
                }
            });
        } else {
            refreshLayoutPhoto();
            activity.processing(false);
            isLoadingPhoto = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);

        for (CollageShape l : collageLayouts) {
            // In SWAP1 the source slot is hidden, because its snapshot is drawn under the finger
            // instead.
            if (l == currentLayout && action == CollageAction.SWAP1) {
                continue;
            }
            if (l.getIndex() < 0 && isOutput) {
                continue;
            }
            l.draw(canvas, true);
        }
        for (Frame shapeLayout : shapeLayouts) {
            shapeLayout.draw(canvas);
        }
        if (currentLayout != null && action != CollageAction.SWAP1 && action != CollageAction.SWAP2 && !isOutput) {
            canvas.drawPath(currentLayout.getPath(), selectBorderPaint);
            // Each handle is centred on the matching side point of the slot. For example, a 48x96
            // px left handle at point (100,400) gets bounds (76,352,124,448), and
            // findDownAtDrawable hit-tests these bounds.
            if (adjustEnabled && CollageTemplateHelper.canAdjust(template)) {
                // 绘制拖动Drawable
                if (currentLayout.canLeftAdjust()) {
                    leftAdjustDrawable.setBounds((int) (currentLayout.getLeftPoint().x - hDrawableWidth / 2.0f), (int) (currentLayout.getLeftPoint().y - hDrawableHeight / 2.0f), (int) (currentLayout.getLeftPoint().x + hDrawableWidth / 2.0f), (int) (currentLayout.getLeftPoint().y + hDrawableHeight / 2.0f));
                    leftAdjustDrawable.draw(canvas);
                }
                if (currentLayout.canTopAdjust()) {
                    topAdjustDrawable.setBounds((int) (currentLayout.getTopPoint().x - vDrawableWidth / 2.0f), (int) (currentLayout.getTopPoint().y - vDrawableHeight / 2.0f), (int) (currentLayout.getTopPoint().x + vDrawableWidth / 2.0f), (int) (currentLayout.getTopPoint().y + vDrawableHeight / 2.0f));
                    topAdjustDrawable.draw(canvas);
                }
                if (currentLayout.canRightAdjust()) {
                    rightAdjustDrawable.setBounds((int) (currentLayout.getRightPoint().x - hDrawableWidth / 2.0f), (int) (currentLayout.getRightPoint().y - hDrawableHeight / 2.0f), (int) (currentLayout.getRightPoint().x + hDrawableWidth / 2.0f), (int) (currentLayout.getRightPoint().y + hDrawableHeight / 2.0f));
                    rightAdjustDrawable.draw(canvas);
                }
                if (currentLayout.canBottomAdjust()) {
                    bottomAdjustDrawable.setBounds((int) (currentLayout.getBottomPoint().x - vDrawableWidth / 2.0f), (int) (currentLayout.getBottomPoint().y - vDrawableHeight / 2.0f), (int) (currentLayout.getBottomPoint().x + vDrawableWidth / 2.0f), (int) (currentLayout.getBottomPoint().y + vDrawableHeight / 2.0f));
                    bottomAdjustDrawable.draw(canvas);
                }
            }
        }
        if (action == CollageAction.SWAP1) {
            if (swapLayout != null) {
                canvas.drawPath(swapLayout.getPath(), swap1BorderPaint);
            }
            if (swapBitmap != null) {
                canvas.drawBitmap(swapBitmap, swapMatrix, swapBitmapPaint);
            }
        }
        if (action == CollageAction.SWAP2) {
            for (CollageShape l : collageLayouts) {
                // One paint serves every slot, so its path effect is set each time: solid for the
                // source, dashed for the others.
                swap2BorderPaint.setPathEffect(l == currentLayout ? null : dashPathEffect);
                canvas.drawPath(l.getPath(), swap2BorderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (collageLayouts != null && template != null) {
            CollageTemplateHelper.layoutCollage(activity, template, collageLayouts, w, h, getRealPadding(padding), getRealSpace(space));
            for (CollageShape l : collageLayouts) {
                l.setSize(viewWidth, viewHeight);
            }
            CollageTemplateHelper.layoutShapes(template, collageLayouts, shapeLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                upEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                downEvent(event);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Gives each slot the bitmap of its photo, or null for an empty or out-of-range index. This
     * also blanks slots whose photo has been removed.
     */
    public void refreshLayoutPhoto() {
        for (int i = 0; i < collageLayouts.size(); i++) {
            CollageShape l = collageLayouts.get(i);
            l.setBitmap((collagePhotos != null && l.getIndex() >= 0 && l.getIndex() < collagePhotos.size()) ? collagePhotos.get(l.getIndex()).getBitmap() : null);
        }
        invalidate();
    }

    /**
     * Keeps the list order stable. An empty slot gets the photo appended; a filled slot has its
     * photo replaced at the same position, so other slots' indices still point where they did.
     */
    public void replacePhoto(CollagePhoto collagePhoto) {
        if (currentLayout != null) {
            isLoadingPhoto = true;

            if (currentLayout.getIndex() < 0) {
                collagePhotos.add(collagePhoto);
                currentLayout.setIndex(collagePhotos.indexOf(collagePhoto));
            } else {
                int index = currentLayout.getIndex();
                collagePhotos.remove(index);
                collagePhotos.add(index, collagePhoto);
            }
            currentLayout.resetMatrix();
            loadBitmaps();
        }
    }

    /**
     * Calls applyRotation on every shape, not only the selected one.
     */
    public void saveSingleOperation() {
        for (CollageShape l : collageLayouts) {
            l.applyRotation();
        }
    }

    /**
     * Moves the selection to an empty slot. With nothing selected it picks the first empty slot,
     * or stays null if there is none. With a filled slot selected it picks the first empty slot,
     * or null. An empty selected slot is kept. Clearing here does not call begin, unlike
     * setCurrentLayoutNull.
     */
    public void setAddCurrentLayout() {
        if (currentLayout == null) {
            for (CollageShape l : collageLayouts) {
                if (l.getIndex() < 0) {
                    currentLayout = l;
                    invalidate();
                    return;
                }
            }
        } else {
            if (currentLayout.getIndex() >= 0) {
                CollageShape emptyLayout = null;
                for (CollageShape l : collageLayouts) {
                    if (l.getIndex() < 0) {
                        emptyLayout = l;
                        break;
                    }
                }
                currentLayout = emptyLayout;
                invalidate();
            }
        }
    }

    public void setAdjustEnabled(boolean enabled) {
        adjustEnabled = enabled;
    }

    /**
     * With no filled slot selected, the filter becomes the global default and is set on every
     * photo; otherwise only the selected photo changes. Every bitmap is then reloaded.
     */
    public void setAdjustFilter(AdjustFilter filter) {
        activity.processing(true);
        CollagePhoto cp = getCurrentPhoto();
        if (cp == null) {
            adjustFilter = filter;
            for (CollagePhoto collagePhoto : collagePhotos) {
                collagePhoto.setAdjustFilter(activity, filter);
            }
        } else {
            cp.setAdjustFilter(activity, filter);
        }
        loadBitmaps();
    }

    public void setAdjusting(boolean adjusting) {
        this.adjusting = adjusting;
        activity.findViewById(R.id.guide_line_view).invalidate();
    }

    /**
     * The current border width is pushed along with the new colour, so every shape ends up with
     * both.
     */
    public void setBorderColor(int color, boolean isPickerColor) {
        this.borderColor = color;
        isPickerBorderColor = isPickerColor;
        for (CollageShape l : collageLayouts) {
            l.setBorderColor(color);
            l.setBorderWidth((float) borderWidth);
        }
        invalidate();
    }

    /**
     * For example, 16 dp at density 3 is 48 px, and ratio 75 then gives 36 px.
     */
    public void setBorderRatio(int ratio) {
        this.borderRatio = ratio;
        borderWidth = borderMaxWidth * borderRatio / 100;
        for (CollageShape l : collageLayouts) {
            l.setBorderColor(borderColor);
            l.setBorderWidth((float) borderWidth);
        }
        invalidate();
    }

    public void setCollagePhotos(List<CollagePhoto> photos) {
        this.collagePhotos = photos;
        loadBitmaps();
    }

    /**
     * Only acts when something is selected; it then redraws and calls begin on the controller.
     */
    public void setCurrentLayoutNull() {
        if (currentLayout != null) {
            currentLayout = null;
            invalidate();
            if (operateListener != null) {
                operateListener.begin();
            }
        }
    }

    public void setFilter(Filter filter, int filterSetPosition) {
        activity.processing(true);
        CollagePhoto cp = getCurrentPhoto();
        if (cp == null) {
            this.filter = filter;
            this.filterSetPosition = filterSetPosition;
            for (CollagePhoto collagePhoto : collagePhotos) {
                collagePhoto.setFilter(activity, filter, filterSetPosition);
            }
        } else {
            cp.setFilter(activity, filter, filterSetPosition);
        }
        loadBitmaps();
    }

    public void setGlitchFilter(Filter filter) {
        activity.processing(true);
        CollagePhoto cp = getCurrentPhoto();
        if (cp == null) {
            glitchFilter = filter;
            for (CollagePhoto collagePhoto : collagePhotos) {
                collagePhoto.setGlitchFilter(activity, filter);
            }
        } else {
            cp.setGlitchFilter(activity, filter);
        }
        loadBitmaps();
    }

    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
    }

    public void setOperateListener(CollageController operateListener) {
        this.operateListener = operateListener;
    }

    public void setOutput(boolean isOutput) {
        this.isOutput = isOutput;
    }

    /**
     * applyPadding receives only the change since the last value, converted to pixels, while the
     * frames use the full new padding. For example, going from 50 to 60 with a 108 px max space
     * passes 10.8 px.
     */
    public void setPadding(int padding) {
        int dp = padding - this.padding;
        this.padding = padding;

        CollageTemplateHelper.applyPadding(template, collageLayouts, getRealPadding(dp));
        for (CollageShape l : collageLayouts) {
            l.refresh();
        }
        CollageTemplateHelper.layoutShapes(template, collageLayouts, shapeLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
        invalidate();
    }

    /**
     * Stores the value and refreshes every shape before redrawing.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        for (CollageShape l : collageLayouts) {
            l.refresh();
        }
        invalidate();
    }

    /**
     * Like setPadding: applySpace gets the pixel delta, for example 20 to 10 with 108 px gives
     * -10.8 px, and the frames use the full new space.
     */
    public void setSpace(int space) {
        int ds = space - this.space;
        this.space = space;

        CollageTemplateHelper.applySpace(template, collageLayouts, getRealSpace(ds));
        for (CollageShape l : collageLayouts) {
            l.refresh();
        }
        CollageTemplateHelper.layoutShapes(template, collageLayouts, shapeLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
        invalidate();
    }

    /**
     * Starts the two-step swap with the current slot as source. The tip is shown, downs and moves
     * are ignored, and the next release over another slot swaps them in upEvent.
     */
    public void setSwapAction() {
        action = CollageAction.SWAP2;
        invalidate();
        activity.findViewById(R.id.collage_swap_tip).setVisibility(View.VISIBLE);
    }

    public void setSwapEnabled(boolean enabled) {
        swapEnabled = enabled;
    }

    /**
     * Inits the template's layout and shape infos, notifies onDeselect and rebuilds every slot
     * with the current border. It lays out and refreshes the slots, assigns photos, rebuilds the
     * frames, clears the selection and reloads the bitmaps. Before the first onSizeChanged the
     * view size is zero, and onSizeChanged redoes the layout.
     */
    public void setTemplate(Template t) {
        for (LayoutInfo layoutInfo : t.getLayoutInfo()) {
            layoutInfo.init();
        }
        if (t.getShapeInfo() != null) {
            for (ShapeInfo shapeInfo : t.getShapeInfo()) {
                shapeInfo.init();
            }
        }
        template = t;

        if (operateListener != null) {
            operateListener.onDeselect();
        }

        collageLayouts.clear();
        for (LayoutInfo layoutInfo : template.getLayoutInfo()) {
            CollageShape layout = new CollageShapeView(activity, this, template, layoutInfo, viewWidth, viewHeight);
            layout.setBorderColor(borderColor);
            layout.setBorderWidth((float) borderWidth);
            collageLayouts.add(layout);
        }
        // 按模板计算各布局位置
        CollageTemplateHelper.layoutCollage(activity, template, collageLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
        for (CollageShape l : collageLayouts) {
            l.refresh();
        }
        // 按顺序为布局分配图片
        if (!ListUtils.isEmpty(collagePhotos)) {
            for (int i = 0; i < collageLayouts.size(); i++) {
                if (i < collagePhotos.size()) {
                    collageLayouts.get(i).setIndex(i);
                }
            }
        }

        shapeLayouts.clear();
        if (t.getShapeInfo() != null) {
            for (ShapeInfo shapeInfo : t.getShapeInfo()) {
                Frame shapeLayout = new ShapeFrame(activity, shapeInfo);
                shapeLayouts.add(shapeLayout);
            }
            CollageTemplateHelper.layoutShapes(template, collageLayouts, shapeLayouts, viewWidth, viewHeight, getRealPadding(padding), getRealSpace(space));
        }
        // The old shapes are gone, so the selection and the pressed handle no longer refer to
        // anything shown.
        currentLayout = null;
        currentDrawable = null;
        loadBitmaps();
    }

}
