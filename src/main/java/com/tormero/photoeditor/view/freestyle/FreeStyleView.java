/*
 * Shows a collage of photo items that the user can select, drag, scale, rotate and delete by
 * touch, and keeps those items bound to a list of photo edit states. Each FreestyleItem holds an
 * index into freestylePhotos. Adding, deleting, replacing or filtering a photo changes that list
 * and then calls loadBitmaps, which decodes every photo on a background executor and, back on the
 * UI thread, gives each item the bitmap at its index through refreshLayoutPhoto. Touches drive a
 * small TouchAction state machine, with onePoint and twoPoint holding the previous pointer
 * positions. Changes to the selection, the photos and the template are reported to an optional
 * FreestyleOperateListener.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.GestureMath;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.view.freestyle.template.LayoutInfo;
import com.tormero.photoeditor.view.freestyle.template.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class FreeStyleView extends View {

    /**
     * Gesture state: NONE when no item was hit, DOWN after pressing an item, MOVE once the finger
     * passes the 5 px slop, and ZOOM when the zoom handle is pressed or a second finger joins a
     * drag.
     */
    private TouchAction action;
    private FreestyleActivity activity;
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Selected item, or null; only this item gets the outline and handles in onDraw.
     */
    private FreestyleItem currentLayout;
    /**
     * Drawing order: later items are painted over earlier ones, and hit testing keeps the last
     * match, so the topmost item wins.
     */
    private List<FreestyleItem> freestyleLayouts;
    /**
     * Supplied by setFreestylePhotos and edited in place; items point into it by index, so every
     * removal must shift the indexes of later items.
     */
    private List<PhotoEditState> freestylePhotos;
    private Random random = new Random();

    private int viewWidth;
    private int viewHeight;

    private Drawable deleteDrawable;
    private Drawable zoomDrawable;
    private int drawableSize;

    /**
     * Border width as a percentage of borderMaxWidth; with 24 dp = 72 px, 20% gives 72 * 20 / 100
     * = 14 px (integer division).
     */
    private int borderRatio = 20;
    private int borderMaxWidth;
    private int borderWidth;
    private int borderColor = Color.WHITE;
    private Paint selectBorderPaint;
    private Path selectBorderPath = new Path();
    private boolean isPickerBorderColor;

    private FreestyleOperateListener operateListener;

    private Template template;

    /**
     * True from any photo change until loadBitmaps has bound the bitmaps on the UI thread.
     */
    private boolean isLoadingPhoto;

    /**
     * Filters applied to all photos while nothing was selected; kept only for the getters.
     */
    private Filter filter;
    private int filterSetPosition;
    private Filter glitchFilter;
    private AdjustFilter adjustFilter;

    public FreeStyleView(Context context) {
        this(context, null);
    }

    public FreeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeStyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast throws ClassCastException unless the view is inflated in a FreestyleActivity.
        activity = (FreestyleActivity) context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        freestyleLayouts = new ArrayList<>();

        borderMaxWidth = DensityUtils.dp2px(context, 24);
        borderWidth = borderMaxWidth * borderRatio / 100;

        selectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectBorderPaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.selectBorderColor));
        selectBorderPaint.setStyle(Paint.Style.STROKE);
        selectBorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));

        deleteDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.freestyleDelete).mutate();
        zoomDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.freestyleZoom).mutate();
        drawableSize = DensityUtils.dp2px(context, 35);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);

        // The second draw argument is true here and false for the colour-picker snapshot.
        for (FreestyleItem layout : freestyleLayouts) {
            layout.draw(canvas, true);
        }

        if (currentLayout != null) {
            float[] points = currentLayout.getMappedPoints();
            // Corners are visited in the order 0, 1, 3, 2 to trace the outline, so corner 3
            // (points 6,7) is diagonal to corner 0, which carries the delete handle.
            selectBorderPath.reset();
            selectBorderPath.moveTo(points[0], points[1]);
            selectBorderPath.lineTo(points[2], points[3]);
            selectBorderPath.lineTo(points[6], points[7]);
            selectBorderPath.lineTo(points[4], points[5]);
            selectBorderPath.close();
            canvas.drawPath(selectBorderPath, selectBorderPaint);

            // With a single item no delete handle is drawn, and findDownAtDrawable applies the
            // same rule, so the last photo can't be deleted by touch.
            if (freestyleLayouts.size() > 1) {
                // Each handle is a drawableSize square centred on its corner; at 3x density 35 dp
                // is 105 px, so it spans ±52.5 px, truncated to int.
                deleteDrawable.setBounds((int) (points[0] - drawableSize / 2F), (int) (points[1] - drawableSize / 2F),
                        (int) (points[0] + drawableSize / 2F), (int) (points[1] + drawableSize / 2F));
                deleteDrawable.draw(canvas);
            }

            zoomDrawable.setBounds((int) (points[6] - drawableSize / 2F), (int) (points[7] - drawableSize / 2F),
                    (int) (points[6] + drawableSize / 2F), (int) (points[7] + drawableSize / 2F));
            zoomDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // New items in addPhoto and setTemplate are built with these sizes, and items created
        // before the first layout are resized here.
        viewWidth = w;
        viewHeight = h;
        for (FreestyleItem layout : freestyleLayouts) {
            layout.resize(viewWidth, viewHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downEvent(event);
                break;
            // A second finger goes through downEvent, which handles the two-pointer case.
            case MotionEvent.ACTION_POINTER_DOWN:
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
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    /**
     * Previous positions of pointers 0 and 1; each move applies only the change since the last
     * event and then overwrites them, so transforms build up step by step.
     */
    protected PointF onePoint = new PointF();
    protected PointF twoPoint = new PointF();

    private void downEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);

            // Handles are tested only while something is selected, because only then are they
            // drawn; they are checked before the items so they win over an item underneath.
            if (currentLayout != null) {
                Drawable drawable = findDownAtDrawable(onePoint.x, onePoint.y);
                if (drawable == deleteDrawable) {
                    deleteCurrentPhoto();
                    return;
                } else if (drawable == zoomDrawable) {
                    action = TouchAction.ZOOM;
                    return;
                }
            }

            // A press on empty space returns null, which clears the selection and reports
            // onUnselected.
            currentLayout = findDownAtCollageLayout(onePoint.x, onePoint.y);
            if (currentLayout != null) {
                action = TouchAction.DOWN;
                if (operateListener != null) {
                    operateListener.onSelectedChanged(currentLayout);
                }
            } else {
                action = TouchAction.NONE;
                if (operateListener != null) {
                    operateListener.onUnselected();
                }
            }
        } else if (event.getPointerCount() == 2) {
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
            twoPoint.x = event.getX(1);
            twoPoint.y = event.getY(1);

            // A second finger turns a press or drag on an item into a pinch; with no item hit
            // (NONE), two fingers do nothing.
            if (action == TouchAction.DOWN || action == TouchAction.MOVE) {
                action = TouchAction.ZOOM;
            }
        }
    }

    private void moveEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            if (action == TouchAction.DOWN) {
                // Until the finger moves more than 5 px on either axis, the early return leaves
                // onePoint untouched, so the slop is measured from the original press point.
                if (Math.abs(event.getX(0) - onePoint.x) > 5F || Math.abs(event.getY(0) - onePoint.y) > 5F) {
                    action = TouchAction.MOVE;
                } else {
                    return;
                }
            }
            if (action == TouchAction.MOVE) {
                // Only items bound to a photo (index >= 0) can be dragged.
                if (currentLayout != null && currentLayout.getIndex() >= 0) {
                    currentLayout.moveBy(event.getX(0) - onePoint.x, event.getY(0) - onePoint.y);
                }
            } else if (action == TouchAction.ZOOM) {
                if (currentLayout != null) {
                    // Single-finger zoom from the handle works out scale and rotation from the
                    // item's centre to the previous and current finger positions, and applies both
                    // about that centre.
                    float[] points = currentLayout.getMappedCenter();
                    float scale = GestureMath.scaleBetween(points[0], points[1], onePoint.x, onePoint.y,
                            event.getX(0), event.getY(0));
                    currentLayout.scaleAt(scale, points[0], points[1]);
                    float rotate = GestureMath.angleDifference(points[0], points[1], onePoint.x, onePoint.y,
                            event.getX(0), event.getY(0));
                    currentLayout.rotateBy(rotate, points[0], points[1]);
                }
            }
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
        } else if (event.getPointerCount() == 2) {
            if (action == TouchAction.ZOOM) {
                if (currentLayout != null && currentLayout.getIndex() >= 0) {
                    float scale = GestureMath.scaleBetweenPairs(onePoint.x, onePoint.y,
                            twoPoint.x, twoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // The pinch pivot is the midpoint of the two previous pointer positions.
                    currentLayout.scaleAt(scale, (onePoint.x + twoPoint.x) / 2F, (onePoint.y + twoPoint.y) / 2F);
                    float rotate = GestureMath.angleBetweenPairs(onePoint.x, onePoint.y,
                            twoPoint.x, twoPoint.y, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    currentLayout.rotateBy(rotate, (onePoint.x + twoPoint.x) / 2F, (onePoint.y + twoPoint.y) / 2F);
                }
            }
            // With three or more pointers nothing moves and the stored points are not refreshed.
            onePoint.x = event.getX(0);
            onePoint.y = event.getY(0);
            twoPoint.x = event.getX(1);
            twoPoint.y = event.getY(1);
        }
    }

    private void upEvent(MotionEvent event) {
        // Only a press that never passed the slop counts as a tap, and the tap is handled 250 ms
        // later by clickRunnable.
        if (action == TouchAction.DOWN) {
            captureClickEvent(true);
        }
        action = TouchAction.NONE;
    }

    private FreestyleItem findDownAtCollageLayout(float x, float y) {
        FreestyleItem downAtLayout = null;
        // Scans the whole list and keeps the last item containing the point; the float coordinates
        // are truncated to int.
        for (FreestyleItem item : freestyleLayouts) {
            if (item.containsCoords((int) x, (int) y)) {
                downAtLayout = item;
            }
        }
        return downAtLayout;
    }

    private Drawable findDownAtDrawable(float x, float y) {
        // Bounds come from the last onDraw; the zoom handle is tested first, so it wins where both
        // handles overlap.
        if (zoomDrawable.getBounds().contains((int) x, (int) y)) {
            return zoomDrawable;
        } else if (freestyleLayouts.size() > 1) {
            if (deleteDrawable.getBounds().contains((int) x, (int) y)) {
                return deleteDrawable;
            }
        }
        return null;
    }

    // A tap on an item brings it to the top of the drawing order
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing without a listener; otherwise the selected item moves to the end of the
            // list and onSelected is reported.
            if (currentLayout != null && operateListener != null) {
                freestyleLayouts.remove(currentLayout);
                freestyleLayouts.add(currentLayout);
                invalidate();
                operateListener.onSelected(currentLayout);
            }
        }
    };

    private void captureClickEvent(boolean capture) {
        // Removing first keeps at most one tap pending, and passing false only cancels it.
        removeCallbacks(clickRunnable);
        if (capture) {
            postDelayed(clickRunnable, 250L);
        }
    }

    private void deleteCurrentPhoto() {
        if (currentLayout != null && currentLayout.getIndex() >= 0) {
            isLoadingPhoto = true;
            // deletePhoto clears template and reloads every bitmap.
            int deleteIndex = currentLayout.getIndex();
            if (deleteIndex >= 0) {
                deletePhoto(deleteIndex);
            }
        }
    }

    private void deletePhoto(int deleteIndex) {
        isLoadingPhoto = true;
        // The template is dropped, so getTemplate returns null after any add or delete.
        template = null;
        // Removing the photo shifts later photos down one place, so items past deleteIndex are
        // decremented to keep their photo; with photos [A, B, C] and deleteIndex 1, C's item goes
        // from 2 to 1.
        freestylePhotos.remove(deleteIndex);

        FreestyleItem removeLayout = null;
        for (FreestyleItem item : freestyleLayouts) {
            if (item.getIndex() == deleteIndex) {
                removeLayout = item;
            } else if (item.getIndex() > deleteIndex) {
                item.setIndex(item.getIndex() - 1);
            }
        }
        // If no item had this index, removeLayout is null and ArrayList.remove(null) removes
        // nothing.
        freestyleLayouts.remove(removeLayout);
        if (currentLayout == removeLayout) {
            currentLayout = null;
            if (operateListener != null) {
                operateListener.onUnselected();
            }
        }
        // loadBitmaps decodes every photo again and passes the new photo count to the loader.
        loadBitmaps();
        if (operateListener != null) {
            operateListener.onPhotosChanged();
        }
    }

    public void deletePhoto(PhotoEditState photoState) {
        int deleteIndex = -1;
        // Matches on getPhoto().equals and keeps the last match; when nothing matches, nothing is
        // deleted.
        for (PhotoEditState state : freestylePhotos) {
            if (state.getPhoto().equals(photoState.getPhoto())) {
                deleteIndex = freestylePhotos.indexOf(state);
            }
        }
        if (deleteIndex >= 0) {
            deletePhoto(deleteIndex);
        }
    }

    public void addPhoto(PhotoEditState photoState) {
        isLoadingPhoto = true;
        template = null;
        freestylePhotos.add(photoState);

        LayoutInfo info = new LayoutInfo();
        info.setType(0);
        // nextInt(6) is 0 to 5, so each centre coordinate is one of 0.2, 0.3 … 0.7, and the
        // rotation (nextInt(3) - 1) * 5 is -5, 0 or 5.
        info.setCenterX(0.2F + random.nextInt(6) / 10F);
        info.setCenterY(0.2F + random.nextInt(6) / 10F);
        info.setSize(0.4F);
        info.setRotate((random.nextInt(3) - 1) * 5);
        FreestyleItem layout = new FreestyleItem(activity, this, info, viewWidth, viewHeight);
        layout.setStrokeColor(borderColor);
        layout.setStrokeWidth(borderWidth);
        // indexOf returns the first equal entry, which is the new last position when the state
        // wasn't already in the list.
        layout.setIndex(freestylePhotos.indexOf(photoState));
        // Appended, so the new photo is drawn on top.
        freestyleLayouts.add(layout);

        loadBitmaps();
        if (operateListener != null) {
            operateListener.onTemplateChanged();
        }
    }

    public void replacePhoto(PhotoEditState photoState) {
        if (currentLayout != null && currentLayout.getIndex() >= 0) {
            isLoadingPhoto = true;
            int replaceIndex = currentLayout.getIndex();
            // The photo is swapped at the same index, so item bindings and the selection stay as
            // they were; with no selection nothing changes.
            freestylePhotos.remove(replaceIndex);
            freestylePhotos.add(replaceIndex, photoState);
            loadBitmaps();
        }
    }

    public void checkPhotoExists() {
        List<PhotoEditState> lostPhotos = new ArrayList<>();
        for (PhotoEditState state : freestylePhotos) {
            // A photo counts as lost when either its working path or its source data file no
            // longer exists.
            if (!FileUtils.exists(state.getPath()) || !FileUtils.exists(state.getPhoto().getData())) {
                lostPhotos.add(state);
            }
        }
        if (lostPhotos.size() > 0) {
            // If every photo is lost the activity finishes and the list is left as it is.
            if (lostPhotos.size() == freestylePhotos.size()) {
                activity.finish();
            } else {
                isLoadingPhoto = true;
                template = null;
                for (PhotoEditState state : lostPhotos) {
                    // The index is looked up again for each removal because earlier removals shift
                    // positions; the reindexing matches deletePhoto(int).
                    int deleteIndex = freestylePhotos.indexOf(state);
                    freestylePhotos.remove(deleteIndex);

                    FreestyleItem removeLayout = null;
                    for (FreestyleItem item : freestyleLayouts) {
                        if (item.getIndex() == deleteIndex) {
                            removeLayout = item;
                        } else if (item.getIndex() > deleteIndex) {
                            item.setIndex(item.getIndex() - 1);
                        }
                    }
                    freestyleLayouts.remove(removeLayout);
                    if (currentLayout == removeLayout) {
                        currentLayout = null;
                        if (operateListener != null) {
                            operateListener.onUnselected();
                        }
                    }
                }
                // A single reload covers all the removals.
                loadBitmaps();
                if (operateListener != null) {
                    operateListener.onPhotosChanged();
                }
            }
        }
    }

    public void loadBitmaps() {
        // The processing indicator stays on until the UI-thread callback below turns it off.
        activity.processing(true);
        if (!ListUtils.isEmpty(freestylePhotos)) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Iterates the shared list off the UI thread; a failed load is logged, the
                    // next photo is still loaded, and that state keeps whatever bitmap it had.
                    for (PhotoEditState state : freestylePhotos) {
                        try {
                            state.setBitmap(ImageLoader.loadBitmapSync(activity, freestylePhotos.size(), state.getPath(), state.getEditModel()));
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
            // With no photos, items are unbound at once on the calling thread.
            refreshLayoutPhoto();
            activity.processing(false);
            isLoadingPhoto = false;
        }
    }

    public Bitmap createColorPickerBitmap() {
        // Bitmap.createBitmap throws for a zero width or height, so call this only after layout;
        // the snapshot has the items without the selection outline or handles.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(mDrawFilter);
        if (freestyleLayouts != null) {
            for (FreestyleItem layout : freestyleLayouts) {
                layout.draw(canvas, false);
            }
        }
        return bitmap;
    }

    public PhotoEditState getCurrentPhoto() {
        // Null when nothing is selected or the selected item's index is outside the photo list;
        // the filter setters use this to choose between one photo and all photos.
        if (currentLayout != null && currentLayout.getIndex() >= 0 && currentLayout.getIndex() < freestylePhotos.size()) {
            return freestylePhotos.get(currentLayout.getIndex());
        }
        return null;
    }

    public void setTemplate(Template template) {
        this.template = template;
        // Previous items and their transforms are thrown away and rebuilt from the template's
        // layout slots.
        freestyleLayouts.clear();
        for (LayoutInfo info : template.getLayoutInfo()) {
            FreestyleItem layout = new FreestyleItem(activity, this, info, viewWidth, viewHeight);
            layout.setStrokeColor(borderColor);
            layout.setStrokeWidth(borderWidth);
            freestyleLayouts.add(layout);
        }
        if (!ListUtils.isEmpty(freestylePhotos)) {
            // Photos are bound to slots by position; extra slots get no index set and extra photos
            // get no item.
            for (int i = 0; i < freestyleLayouts.size(); i++) {
                if (i < freestylePhotos.size()) {
                    freestyleLayouts.get(i).setIndex(i);
                }
            }
        }
        // The selection is moved to the new item that carries the same photo index.
        if (currentLayout != null) {
            int currentIndex = currentLayout.getIndex();
            for (int i = 0; i < freestyleLayouts.size(); i++) {
                if (currentIndex == freestyleLayouts.get(i).getIndex()) {
                    currentLayout = freestyleLayouts.get(i);
                    break;
                }
            }
        }
        loadBitmaps();
    }

    public void setRestoreTemplate(Template template) {
        // Only stores the template; items are not rebuilt and bitmaps are not reloaded.
        this.template = template;
    }

    public void setFreestylePhotos(List<PhotoEditState> freestyleoPhotos) {
        // The view keeps this reference and adds to and removes from the same list.
        this.freestylePhotos = freestyleoPhotos;
        loadBitmaps();
    }

    public void setBorderRatio(int widthRatio) {
        this.borderRatio = widthRatio;
        // For example, ratio 50 with a 72 px maximum gives 36 px.
        borderWidth = borderMaxWidth * borderRatio / 100;

        for (FreestyleItem layout : freestyleLayouts) {
            layout.setStrokeColor(borderColor);
            layout.setStrokeWidth(borderWidth);
        }
        invalidate();
    }

    public void setBorderColor(int borderColor, boolean isPickerBorderColor) {
        this.borderColor = borderColor;
        // Only stored, for callers to read back through isPickerBorderColor.
        this.isPickerBorderColor = isPickerBorderColor;
        for (FreestyleItem layout : freestyleLayouts) {
            layout.setStrokeColor(borderColor);
            layout.setStrokeWidth(borderWidth);
        }
        invalidate();
    }

    public boolean isPickerBorderColor() {
        return isPickerBorderColor;
    }

    public TouchAction getAction() {
        return action;
    }

    public Template getTemplate() {
        return template;
    }

    public boolean isLoadingPhoto() {
        return isLoadingPhoto;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public FreestyleItem getCurrentLayout() {
        return currentLayout;
    }

    public void setFilter(final Filter filter, final int setPosition) {
        activity.processing(true);

        // With no selection the filter and level go to every photo and are remembered as the
        // global filter; with a selection only that photo changes and the global filter is left
        // alone.
        PhotoEditState state = getCurrentPhoto();
        if (state == null) {
            this.filter = filter;
            filterSetPosition = setPosition;
            for (PhotoEditState photo : freestylePhotos) {
                photo.applyFilterWithLevel(activity, filter, setPosition);
            }
        } else {
            state.applyFilterWithLevel(activity, filter, setPosition);
        }
        // Every photo is decoded again, even when only one changed.
        loadBitmaps();
    }

    public void setGlitchFilter(final Filter filter) {
        activity.processing(true);

        // Same scope rule as setFilter: all photos and remembered when nothing is selected,
        // otherwise the selected photo only.
        PhotoEditState state = getCurrentPhoto();
        if (state == null) {
            this.glitchFilter = filter;
            for (PhotoEditState photo : freestylePhotos) {
                photo.applyFilter(activity, filter);
            }
        } else {
            state.applyFilter(activity, filter);
        }
        loadBitmaps();
    }

    public void setAdjustFilter(final AdjustFilter filter) {
        activity.processing(true);

        // Same scope rule as setFilter, for the adjust filter.
        PhotoEditState state = getCurrentPhoto();
        if (state == null) {
            this.adjustFilter = filter;
            for (PhotoEditState photo : freestylePhotos) {
                photo.applyFilter(activity, filter);
            }
        } else {
            state.applyFilter(activity, filter);
        }
        loadBitmaps();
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

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    public List<PhotoEditState> getFreestylePhotos() {
        return freestylePhotos;
    }

    public void setOperateListener(FreestyleOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setCurrentLayoutNull() {
        // onUnselected is reported only when something was actually selected.
        if (currentLayout != null) {
            currentLayout = null;
            invalidate();
            if (operateListener != null) {
                operateListener.onUnselected();
            }
        }
    }

    public void refreshLayoutPhoto() {
        final boolean vaildPhoto = freestylePhotos != null;
        for (int i = 0; i < freestyleLayouts.size(); i++) {
            FreestyleItem layout = freestyleLayouts.get(i);
            // Items whose index has no matching photo, or any item when the photo list is null,
            // get a null bitmap.
            layout.setBitmap(vaildPhoto && layout.getIndex() >= 0 && layout.getIndex() < freestylePhotos.size() ? freestylePhotos.get(layout.getIndex()).getBitmap() : null);
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // The guide lines are drawn from this view's state, so they are redrawn with it; they
        // aren't found yet while the layout is still inflating (setLayerType in the constructor).
        View guideLineView = activity.findViewById(R.id.freestyle_guide_line_view);
        if (guideLineView != null) guideLineView.invalidate();
    }
}
