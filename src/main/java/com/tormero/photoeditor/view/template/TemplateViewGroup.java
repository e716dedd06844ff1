/*
 * A FrameLayout that places one TemplateView child per template location, scaling the template's
 * coordinates to its own size. It draws optional background and frame bitmaps beneath and above
 * the children and outlines the selected cell. Photos live in one shared list, and each child
 * holds only an index into it, with -1 meaning empty. Swapping, replacing and deleting therefore
 * rewrite indices, and then refreshTemplateView pushes the bitmaps out. Long-pressing a filled
 * cell starts a drag that this group intercepts; releasing over another cell swaps their indices.
 * Bitmap decoding runs in the background through loadBitmaps, which also toggles isLoading and the
 * host activity's processing state.
 */
package com.tormero.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class TemplateViewGroup extends FrameLayout implements TemplateViewListener {
    /**
     * Decoded from the file named "background" in the template folder; drawn under the children
     * and scaled by matrix, or null when the file is absent.
     */
    private Bitmap background;
    /**
     * Decoded from the file named "frame"; drawn over the children with the same matrix as the
     * background.
     */
    private Bitmap frame;
    /**
     * Turns on anti-aliasing and bitmap filtering so the scaled background and frame draw
     * smoothly.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Uniform scale that maps the background's width (or, failing that, the frame's) onto the view
     * width; set in setMatrix.
     */
    private Matrix matrix = new Matrix();
    /**
     * One child per template location, kept in the same order as rects and as
     * template.getLocation().
     */
    private ArrayList<TemplateView> templateViews;
    /**
     * Selected cell, or null. When null, or when it is empty, the filter setters apply to every
     * photo instead of one.
     */
    private TemplateView currentTemplateView;
    /**
     * Shared photo list; each TemplateView's photoIndex is a position in this list, so any removal
     * must shift those indices.
     */
    private ArrayList<TemplatePhoto> photos;
    private int viewWidth;
    private int viewHeight;
    private TemplateBean.Template template;
    private Paint paint;
    private boolean isLoading;
    private TemplateActivity activity;

    /**
     * Swap Fields
     */
    private boolean dragging;
    /**
     * Gates onLongClickView; when false, long presses never start a drag.
     */
    private boolean swapEnabled = true;
    /**
     * Cell bounds in view pixels, parallel to templateViews and filled in onLayout; used for hit
     * tests and for the selection outline.
     */
    private ArrayList<RectF> rects;
    /**
     * Snapshot of the dragged cell, drawn semi-transparent under the finger while dragging.
     */
    private Bitmap swapBitmap;
    private Matrix swapMatrix = new Matrix();
    private Paint swapBitmapPaint;
    /**
     * Last touch position; MOVE events overwrite it, so drag deltas are incremental rather than
     * measured from the first touch.
     */
    private float downX, downY;
    private RectF currentRect;
    /**
     * swapDstIndex holds the long-pressed cell being dragged, and swapSrcIndex holds the cell
     * currently under the finger (-1 over none).
     */
    private int swapSrcIndex, swapDstIndex;

    /**
     * Filters
     */
    private Filter filter;
    /**
     * List position that accompanies the group-wide filter set through setFilter.
     */
    private int filterSetPosition;
    private Filter glitchFilter;//故障
    private AdjustFilter adjustFilter;

    private TemplateOperationListener onOperationListener;

    public TemplateViewGroup(Context context) {
        this(context, null);
    }

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be a TemplateActivity, or this cast throws; the activity is later used
        // for loading and its processing indicator.
        activity = (TemplateActivity) context;

        templateViews = new ArrayList<>();
        rects = new ArrayList<>();
        photos = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke outlines the selected or drop-target cell in dispatchDraw.
        paint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2.0f));
        paint.setColor(ContextCompat.getColor(getContext(), R.color.template_border_selected));

        swapBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 200 of 255 leaves the drag ghost slightly see-through, so the cells beneath stay
        // visible.
        swapBitmapPaint.setAlpha(200);
    }

    /**
     * Swap
     */
    private int findPointToIndex(final float cx, final float cy) {
        // The loop does not break, so where cells overlap, the last matching index wins; the later
        // child is also the one drawn on top.
        int index = -1;
        for (int i = 0; i < rects.size(); i++) {
            final RectF current = rects.get(i);
            if (current.contains(cx, cy)) {
                index = i;
            }
        }
        return index;
    }

    private void onDrag(float dx, float dy) {
        if (dragging && swapBitmap != null) {
            // Moves the ghost by this step's delta, then recomputes the drop target from
            // downX/downY, which onTouchEvent has just set to the current finger position.
            swapMatrix.postTranslate(dx, dy);
            swapSrcIndex = findPointToIndex(downX, downY);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Background first so the children cover it, children via super, then the frame over them,
        // then the outline and ghost on top of everything.
        canvas.setDrawFilter(mDrawFilter);

        if (background != null) {
            canvas.drawBitmap(background, matrix, null);
        }

        super.dispatchDraw(canvas);

        if (frame != null) {
            canvas.drawBitmap(frame, matrix, null);
        }

        if (dragging) {
            // While dragging, a cell is outlined only when the finger is over a cell other than
            // the one being dragged.
            if (swapSrcIndex != swapDstIndex && swapSrcIndex >= 0) {
                currentRect = rects.get(swapSrcIndex);
                canvas.drawRect(currentRect, paint);
            }
            if (swapBitmap != null) {
                canvas.drawBitmap(swapBitmap, swapMatrix, swapBitmapPaint);
            }
        } else if (currentTemplateView != null) {
            int indexOfView = templateViews.indexOf(currentTemplateView);
            currentRect = rects.get(indexOfView);
            canvas.drawRect(currentRect, paint);
        }
    }

    private void refreshTemplateView() {
        // Rebinds each cell to the photo at its index; a negative index clears the cell's bitmap.
        for (int i = 0; i < templateViews.size(); i++) {
            TemplateView templateView = templateViews.get(i);
            int photoIndex = templateView.getPhotoIndex();
            templateView.setImageBitmap(photoIndex >= 0 ? photos.get(photoIndex).getBitmap() : null);
        }
    }

    private void setMatrix() {
        matrix.reset();
        if (background != null) {
            // Both axes share the width ratio, so aspect is kept: a 540-wide background in a
            // 1080-wide view gets scale 2.0. With neither bitmap present, the matrix stays
            // identity.
            float scale = viewWidth / (float) background.getWidth();
            matrix.setScale(scale, scale);
        } else if (frame != null) {
            float scale = viewWidth / (float) frame.getWidth();
            matrix.setScale(scale, scale);
        }
    }

    private void startDrag(TemplateView view) {
        swapDstIndex = templateViews.indexOf(view);
        swapBitmap = view.getDragBitmap();
        // The 1.2 scale is taken about the ghost's own center, so that center stays fixed. The
        // translate then moves it onto the cell's center: for a 200x100 bitmap and a cell centered
        // at (300,400), the translation is (200,350).
        swapMatrix.setScale(1.200f, 1.200f, swapBitmap.getWidth() / 2.0f, swapBitmap.getHeight() / 2.0f);
        currentRect = rects.get(swapDstIndex);
        swapMatrix.postTranslate(currentRect.centerX() - swapBitmap.getWidth() / 2.0f,
                currentRect.centerY() - swapBitmap.getHeight() / 2.0f);
        dragging = true;
        invalidate();
    }

    private void stopDrag() {
        if (dragging) {
            dragging = false;
            // The drop target comes from the last finger position, and a swap happens only when
            // released over a different cell. invalidate runs either way, which removes the ghost.
            swapSrcIndex = findPointToIndex(downX, downY);
            if ((swapSrcIndex != -1) && (swapDstIndex != swapSrcIndex)) {
                swapPhoto(swapDstIndex, swapSrcIndex);
            }
        }
        invalidate();
    }

    /**
     * Only the two cells' indices are exchanged; the photos list keeps its order. A filled cell
     * dropped on an empty one leaves the dragged cell empty.
     */
    private void swapPhoto(int src, int dst) {
        TemplateView srcView = templateViews.get(src);
        srcView.reset();

        TemplateView dstView = templateViews.get(dst);
        dstView.reset();

        int index = srcView.getPhotoIndex();
        srcView.setPhotoIndex(dstView.getPhotoIndex());
        dstView.setPhotoIndex(index);

        refreshTemplateView();
    }

    /**
     * End Swap
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                // A touch down that lands in no cell clears the selection.
                if (findPointToIndex(downX, downY) < 0) {
                    onClickOutside();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    stopDrag();
                }
                break;
            }
        }
        // Returns true only after a long press has started a drag, which diverts the rest of the
        // gesture from the children to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    downX = event.getX();
                    downY = event.getY();
                    stopDrag();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    downX = event.getX();
                    downY = event.getY();
                    stopDrag();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The delta is measured from the previous event before the position is stored.
                    // A down at (100,100) followed by moves to (110,105) and then (120,115) yields
                    // onDrag(10,5) and then onDrag(10,10).
                    final float mx = event.getX() - downX;
                    final float my = event.getY() - downY;

                    downX = event.getX();
                    downY = event.getY();

                    onDrag(mx, my);
                }
            }
        }
        // Consumes every event while dragging; otherwise the default handling decides.
        return dragging || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The background scale depends on the width, so it is recomputed for every new size.
        setMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (template == null) {
            return;
        }

        int templateWidth = template.getWidth();
        int templateHeight = template.getHeight();

        for (int i = 0; i < template.getLocation().size(); i++) {
            if (i < templateViews.size()) {
                TemplateBean.Template.Location location = template.getLocation().get(i);
                TemplateView view = templateViews.get(i);
                // Each axis scales separately, from template units to view pixels: with a
                // 1000x1000 template in a 1080x1080 view, a left of 100 becomes 108.
                view.layout((int) ((viewWidth * location.getLeft()) / (float) templateWidth),
                        (int) ((viewHeight * location.getTop()) / (float) templateHeight),
                        (int) ((viewWidth * location.getRight()) / (float) templateWidth),
                        (int) ((viewHeight * location.getBottom()) / (float) templateHeight));

                RectF rectF = rects.get(i);
                // The same truncated bounds are stored as the hit-test rect, so touches and
                // outlines line up exactly with the laid-out child.
                rectF.set((int) ((viewWidth * location.getLeft()) / (float) templateWidth),
                        (int) ((viewHeight * location.getTop()) / (float) templateHeight),
                        (int) ((viewWidth * location.getRight()) / (float) templateWidth),
                        (int) ((viewHeight * location.getBottom()) / (float) templateHeight));
            }
        }
    }

    /**
     * Public
     */
    public boolean isLoading() {
        return isLoading;
    }

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    public TemplatePhoto getCurrentPhoto() {
        // Null when nothing is selected or the selected cell is empty.
        return currentTemplateView != null && currentTemplateView.getPhotoIndex() >= 0 ? photos.get(currentTemplateView.getPhotoIndex()) : null;
    }

    public TemplateView getCurrentTemplateView() {
        return currentTemplateView;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public Filter getGlitchFilter() {
        return this.glitchFilter;
    }

    public ArrayList<TemplatePhoto> getPhotos() {
        return photos;
    }

    public void setTemplate(TemplateBean.Template template) {
        this.template = template;
        if (FileUtils.exists(template.getUnzipPath() + File.separator + "background")) {
            background = BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "background");
        } else {
            background = null;
        }
        if (FileUtils.exists(template.getUnzipPath() + File.separator + "frame")) {
            frame = BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + "frame");
        } else {
            frame = null;
        }

        // Recomputed because the bitmaps changed; before the first size change, viewWidth is 0, so
        // the scale stays 0 until onSizeChanged.
        setMatrix();

        removeAllViews();
        templateViews.clear();
        rects.clear();

        // The old selection pointed at a view that has just been removed.
        currentTemplateView = null;
        for (int i = 0; i < template.getLocation().size(); i++) {
            TemplateView templateView = new TemplateView(getContext());
            String mask = template.getLocation().get(i).getMask();
            // A mask is optional per location; it is read from the template folder when named.
            if (!TextUtils.isEmpty(mask)) {
                templateView.setMask(BitmapFactory.decodeFile(template.getUnzipPath() + File.separator + mask));
            }
            templateView.setOnTemplateOperationListener(this);
            addView(templateView);
            templateViews.add(templateView);

            // A placeholder only; onLayout fills in the real bounds.
            rects.add(new RectF());
        }

        // Photos beyond the number of locations are dropped: with 5 photos and 3 locations, the
        // last two are removed.
        if (photos.size() > template.getLocation().size()) {
            List<TemplatePhoto> colony = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                if (i >= template.getLocation().size()) {
                    colony.add(photos.get(i));
                }
            }
            photos.removeAll(colony);
        }

        // The first photos go to the first cells in order; once photos run out, the loop stops.
        for (int i = 0; i < templateViews.size(); i++) {
            TemplateView view = templateViews.get(i);
            if (i < photos.size()) {
                view.setPhotoIndex(i);
            } else {
                break;
            }
        }

        loadBitmaps();
    }

    public void loadBitmaps() {
        // Set on the calling thread and cleared only in the UI-thread callback, so isLoading
        // covers the whole background decode.
        isLoading = true;
        activity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    TemplatePhoto photo = photos.get(i);
                    try {
                        // Photos are decoded one after another, and the photo count goes to the
                        // loader with each call. If a load throws, the trace is printed and that
                        // photo keeps whatever bitmap it had.
                        photo.setBitmap(ImageLoader.loadBitmapSync(activity, photos.size(), photo.getRealPath(),
                                photo.getTransformation()));
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // View updates must happen on the UI thread, so the rebind and flag reset are
                // posted there after every photo has been attempted.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshTemplateView();
                        activity.processing(false);
                        isLoading = false;
                    }
                });
            }
        });
    }

    public void onClickOutside() {
        // Unlike setCurrentTemplateViewNull, this notifies onDeselect even when nothing was
        // selected.
        currentTemplateView = null;
        invalidate();
        if (onOperationListener != null) {
            onOperationListener.onDeselect();
        }
    }


    public void setOutput(boolean isOutput) {
        for (TemplateView templateView : templateViews) {
            templateView.setOutput(isOutput);
        }
    }

    /**
     * Does nothing without a selected cell.
     */
    public void replacePhoto(TemplatePhoto photo) {
        if (currentTemplateView == null) {
            return;
        }

        isLoading = true;
        int index = currentTemplateView.getPhotoIndex();
        currentTemplateView.reset();

        // Carry the filters of a replaced photo over to the new one
        if (index < 0) {
            // For an empty cell, the photo is appended and the cell points at its new position.
            photos.add(photo);
            currentTemplateView.setPhotoIndex(photos.indexOf(photo));
        } else {
            TemplatePhoto p = photos.get(index);
            if (p.getFilter() != null) {
                photo.setFilter(activity, p.getFilter(), p.getFilterSetPosition());
            }
            if (p.getAdjustFilter() != null) {
                photo.setAdjustFilter(activity, (AdjustFilter) p.getAdjustFilter());
            }
            if (p.getGlitchFilter() != null) {
                photo.setGlitchFilter(activity, p.getGlitchFilter());
            }

            // The old photo is replaced at the same index, so no other cell's index changes. The
            // cast above assumes the stored adjust filter is an AdjustFilter.
            photos.remove(p);
            photos.add(index, photo);
        }

        loadBitmaps();
    }

    @Override
    public void onClickView(TemplateView templateView) {
        currentTemplateView = templateView;
        invalidate();
        if (onOperationListener != null) {
            // The listener learns whether the newly selected cell holds a photo.
            if (currentTemplateView.getPhotoIndex() < 0) {
                onOperationListener.onEmptyViewClick();
            } else {
                onOperationListener.onFilledViewClick();
            }
        }
    }

    @Override
    public void onLongClickView(TemplateView templateView) {
        // A drag starts only when swapping is enabled, the pressed cell holds a photo, and there
        // is at least one other cell to drop onto.
        if (swapEnabled && templateView.getPhotoIndex() >= 0 && templateViews.size() > 1) {
            startDrag(templateView);
        }
    }

    public void setCurrentTemplateViewNull(){
        // Notifies onDeselect only when a selection actually existed.
        if (currentTemplateView != null) {
            currentTemplateView = null;
            invalidate();
            if (onOperationListener != null) {
                onOperationListener.onDeselect();
            }
        }
    }

    public void setOnOperationListener(TemplateOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    /**
     * Each of these single-cell transform methods forwards to the selected cell and does nothing
     * when no cell is selected.
     */
    public void setSingleFlipH() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleFlipH();
        }
    }

    public void setSingleFlipV() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleFlipV();
        }
    }

    public void setSingleRotate() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleRotate();
        }
    }

    public void setSingleRotate(float degree) {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleRotate(degree);
        }
    }

    public void setSingleTranslateLeft() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleTranslateLeft();
        }
    }

    public void setSingleTranslateRight() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleTranslateRight();
        }
    }

    public void setSingleTranslateTop() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleTranslateTop();
        }
    }

    public void setSingleTranslateBottom() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleTranslateBottom();
        }
    }

    public void setSingleZoomIn() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleZoomIn();
        }
    }

    public void setSingleZoomOut() {
        if (currentTemplateView != null) {
            currentTemplateView.setSingleZoomOut();
        }
    }

    public void resetSingleOperation() {
        if (currentTemplateView != null) {
            currentTemplateView.resetSingleOperation();
        }
    }

    public void setFilter(final Filter filter, int position) {
        TemplatePhoto photo = getCurrentPhoto();
        // With no selected photo, the filter becomes the group default and is applied to every
        // photo; otherwise only the selected photo changes. All bitmaps are reloaded in either
        // case.
        if (photo == null) {
            this.filter = filter;
            this.filterSetPosition = position;
            for (TemplatePhoto p : photos) {
                p.setFilter(activity, filter, position);
            }
        } else {
            photo.setFilter(activity, filter, position);
        }

        loadBitmaps();
    }

    public void setGlitchFilter(Filter filter) {
        TemplatePhoto photo = getCurrentPhoto();

        // Same rule as setFilter: the whole group when no photo is selected, otherwise only the
        // selected photo.
        if (photo == null) {
            glitchFilter = filter;
            for (TemplatePhoto p : photos) {
                p.setGlitchFilter(this.activity, filter);
            }

        } else {
            photo.setGlitchFilter(this.activity, filter);
        }
        loadBitmaps();

    }

    public void setAdjustFilter(AdjustFilter filter) {
        TemplatePhoto photo = getCurrentPhoto();

        // Same rule as setFilter, for the adjust filter.
        if (photo == null) {
            adjustFilter = filter;
            for (TemplatePhoto p : photos) {
                p.setAdjustFilter(activity, filter);
            }

        } else {
            photo.setAdjustFilter(activity, filter);
        }

        loadBitmaps();
    }

    public void saveSingleOperation() {
        // Forwards to every cell, not only the selected one.
        for (TemplateView templateView : templateViews) {
            templateView.saveSingleOperation();
        }
    }

    public void checkPhotoExists() {
        List<TemplatePhoto> delete = new ArrayList<>();
        // First pass: photos whose source file is gone are collected, and their cells are emptied.
        for (TemplateView templateView : templateViews) {
            int index = templateView.getPhotoIndex();
            if (index >= 0) {
                TemplatePhoto photo = photos.get(index);
                if (!FileUtils.exists(photo.getPhoto().getData())) {
                    delete.add(photo);
                    templateView.setPhotoIndex(-1);
                }
            }
        }
        if (delete.size() > 0) {
            for (TemplatePhoto photo : delete) {
                // Indices above the deleted position are shifted down before it is removed, so
                // they keep pointing at the same photos. With [A,B,C] and B missing, the cell
                // holding C goes from 2 to 1, then B is removed. Removing inside the loop means
                // each later indexOf sees the shortened list.
                int index = photos.indexOf(photo);
                for (TemplateView templateView : templateViews) {
                    int i = templateView.getPhotoIndex();
                    if (i > index) {
                        templateView.setPhotoIndex(--i);
                    }
                }
                photos.remove(photo);
            }
            photos.removeAll(delete);
            loadBitmaps();
        }
    }

    public void setAddCurrentTemplateView() {
        TemplateView temp = currentTemplateView;
        // An empty selected cell is kept. Otherwise the first empty cell is chosen; if every cell
        // is full, the current selection stays. With cells [filled, empty, empty] and cell 0
        // selected, the selection moves to cell 1.
        if (currentTemplateView == null || (currentTemplateView != null && currentTemplateView.getPhotoIndex() >= 0)) {
            for (int i = 0; i < templateViews.size(); i++) {
                TemplateView templateView = templateViews.get(i);
                if (templateView.getPhotoIndex() < 0) {
                    temp = templateView;
                    break;
                }
            }
            currentTemplateView = temp;
        }
        if (currentTemplateView == null) {
            // Nothing was selected and every cell is full, so the first cell is taken; this needs
            // at least one cell.
            currentTemplateView = templateViews.get(0);
        }

        invalidate();
    }

    public void addPhoto(TemplatePhoto photo) {
        isLoading = true;
        if (currentTemplateView == null) {
            // Without a selection, a target cell is chosen as setAddCurrentTemplateView does.
            setAddCurrentTemplateView();
        }
        int index = currentTemplateView.getPhotoIndex();
        currentTemplateView.reset();

        // Carry the filters of a replaced photo over to the new one
        if (index < 0) {
            photos.add(photo);
            currentTemplateView.setPhotoIndex(photos.indexOf(photo));
        } else {
            TemplatePhoto p = photos.get(index);
            if (p.getFilter() != null) {
                photo.setFilter(activity, p.getFilter(), p.getFilterSetPosition());
            }
            if (p.getAdjustFilter() != null) {
                photo.setAdjustFilter(activity, (AdjustFilter) p.getAdjustFilter());
            }
            if (p.getGlitchFilter() != null) {
                photo.setGlitchFilter(activity, p.getGlitchFilter());
            }

            photos.remove(p);
            photos.add(index, photo);
        }

        loadBitmaps();
        // After the photo is placed, the selection advances to the next empty cell, so repeated
        // adds fill the cells in turn. When all cells are full, the selected cell stays, and the
        // next add replaces its photo while keeping its filters.
        setAddCurrentTemplateView();
    }
}
