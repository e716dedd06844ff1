/*
 * Lays out a list of photos end to end along one axis, scales each bitmap to fill the other axis,
 * and draws it clipped to its own show rect, with optional border lines, a selection frame and two
 * drag handles on top. Bitmaps are decoded on a background executor through Glide; each load then
 * posts back to the UI thread to rebuild the show rects, the selection frame and the scroll
 * position. Touches go through a GestureDetector: a down picks a handle, a scroll either moves the
 * view or trims the selected photo, a fling starts the Scroller, and a tap changes the selection.
 * The state shared by these paths is the photo list, currentPhoto, selectAdjustIcon and the
 * adjustScroll flag that decides whether scrollTo clamps. setPhotos has to run before any method
 * that reads the list, because the list stays null until then.
 */
package com.tormero.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.utils.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Photo rects live in content coordinates that start at 0 on the stitching axis, and the View's
 * own scroll offset is the only viewport, so touch points are converted by adding
 * getScrollX/getScrollY.
 */
public class StitchView extends View {

    //Horizontal direction
    public static final int HORIZONTAL = 0;
    //Vertical direction
    public static final int VERTICAL = 1;

    /**
     * Cast from the constructor context and used for Glide requests, the processing indicator and
     * posting results back to the UI thread, so the view has to be created with a StitchActivity
     * context.
     */
    private StitchActivity activity;
    /**
     * Every layout, draw and scroll method branches on this value, and any value other than
     * VERTICAL is treated as horizontal.
     */
    private int orientation = VERTICAL;

    /**
     * Cached in onSizeChanged as the cross-axis size that every photo is scaled to; both stay 0
     * until the first layout, and any photo sized before then gets a zero extent.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Held by reference to the caller's list, read by the background load tasks and changed in
     * place by add, delete and replace.
     */
    private List<StitchPhoto> stitchPhotos;
    /**
     * The selected photo, or null; null makes the filter setters act on every photo and hides the
     * selection frame and handles.
     */
    private StitchPhoto currentPhoto;

    private Paint bitmapPaint;
    private Paint borderPaint;
    private Paint selectBorderPaint;
    /**
     * Reused for each selection, so onDraw allocates nothing; setSelectBorder refreshes it.
     */
    private Rect selectBorder = new Rect();
    /**
     * Derived as borderMaxWidth * borderRatio / 100 in integer math; with a maximum of 60 px and a
     * ratio of 20 this gives 12 px.
     */
    private int borderWidth;
    private int borderMaxWidth;

    // Border line color
    private int borderColor = 0;
    // Border line width ratio, in percent of the maximum border width
    private int borderRatio = 20;

    // Adjust filter parameters
    private AdjustFilter adjustFilter;
    // Filter parameters
    private Filter filter;
    /**
     * Position handed to every photo together with the global filter; only the getter reads it
     * back.
     */
    private int filterSetPosition;
    // Glitch filter parameters
    private Filter glitchFilter;

    /**
     * Handle hit by the last down event, compared by reference with the four icons; while it is
     * non-null, onScroll trims the photo instead of scrolling, and a finger-up triggers
     * adjustScroll.
     */
    private Drawable selectAdjustIcon;
    private Drawable topAdjustIcon;
    private Drawable bottomAdjustIcon;
    private Drawable leftAdjustIcon;
    private Drawable rightAdjustIcon;
    /**
     * Width is the handle's long side, running along the edge, and height is its short side,
     * running across it; twice the height is also the smallest visible length a trimmed photo can
     * keep.
     */
    private int adjustIconWidth;
    private int adjustIconHeight;
    private OnStitchViewOperateListener operateListener;
    /**
     * Set by setOrientation so that the next onSizeChanged resets the clips and jumps to the start
     * position instead of keeping the old layout.
     */
    private boolean switchOrientation;
    /**
     * When true and the content is scrollable, scrollTo clamps to [getMinScroll, getMaxScroll];
     * user drags and flings set it, programmatic jumps and snap-back animations clear it.
     */
    private boolean adjustScroll;
    /**
     * Reused for every photo on every frame, so drawing allocates no matrices.
     */
    private Matrix drawMatrix = new Matrix();
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Slack allowed before the first photo and after the last one, both when scrolling and when
     * deciding whether scrolling is possible.
     */
    private int margin;

    public StitchView(Context context) {
        this(context, null);
    }

    public StitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any other kind of context fails this cast with a ClassCastException.
        activity = (StitchActivity) context;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A color of 0 is also what onDraw checks to skip border drawing entirely, so the view
        // starts without borders.
        borderPaint.setColor(borderColor);
        borderMaxWidth = DensityUtils.dp2px(context, 20.0F);
        // With the default ratio of 20 the border is a fifth of 20dp, roughly 4dp.
        borderWidth = borderMaxWidth * borderRatio / 100;
        borderPaint.setStrokeWidth(borderWidth);
        selectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectBorderPaint.setStyle(Paint.Style.STROKE);
        selectBorderPaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.selectBorderColor));
        selectBorderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.0F));
        topAdjustIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.adjustIconTop);
        bottomAdjustIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.adjustIconBottom);
        leftAdjustIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.adjustIconLeft);
        rightAdjustIcon = ContextCompat.getDrawable(context, AppResources.DrawableRes.adjustIconRight);
        adjustIconWidth = DensityUtils.dp2px(context, 40.0F);
        adjustIconHeight = DensityUtils.dp2px(context, 20.0F);
        // onTouchEvent feeds every MotionEvent into this detector, which calls back into the inner
        // listener.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());
        // Drives both flings and snap-back animations; computeScroll reads its position on each
        // frame.
        scroller = new Scroller(context, new DecelerateInterpolator());
        margin = DensityUtils.dp2px(context, 40.0F);
    }

    /**
     * Add a picture
     *
     * @param photo
     */
    public void addPhoto(StitchPhoto photo) {
        // The list has to be set first; this new photo alone is decoded with a fresh size and zero
        // clips, and the rects are rebuilt once the decode posts back.
        stitchPhotos.add(photo);
        loadPhoto(photo, true, true);
    }

    @Override
    public void computeScroll() {
        // Runs once per frame while an animation is active; the scrollTo override clamps it when
        // adjustScroll is set, and hitting a bound aborts the Scroller so a fling stops at the
        // edge.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asks for another frame so this method runs again until the Scroller reports it is
            // done.
            postInvalidate();
        }
    }

    /**
     * Delete a picture
     *
     * @param photo
     */
    public void deletePhoto(StitchPhoto photo) {
        // The selection is cleared before removal so the listener hears null while the photo is
        // still in the list.
        if (currentPhoto != null && currentPhoto.equals(photo)) {
            currentPhoto = null;
            onSelect();
        }
        stitchPhotos.remove(photo);
        // A forward re-layout closes the gap, moving each later photo back by the removed photo's
        // length.
        setShowRect(false);
        setSelectBorder();
        invalidate();
        adjustScroll();
    }

    public AdjustFilter getAdjustFilter() {
        return adjustFilter;
    }

    /**
     * Vertical strips stack, so the total is the sum of the visible heights, for example 400 + 300
     * = 700; a horizontal strip is exactly as tall as the view.
     */
    public int getAllPhotoHeight() {
        if (ListUtils.isEmpty(stitchPhotos)) {
            return 0;
        }
        if (orientation == VERTICAL) {
            int allPhotoHeight = 0;
            for (int i = 0; i < stitchPhotos.size(); i++) {
                allPhotoHeight += stitchPhotos.get(i).getShowRect().height();
            }
            return allPhotoHeight;
        }
        return viewHeight;
    }

    /**
     * Mirror of getAllPhotoHeight: widths are summed only when photos are chained horizontally.
     */
    public int getAllPhotoWidth() {
        if (ListUtils.isEmpty(stitchPhotos)) {
            return 0;
        }
        if (orientation == VERTICAL) {
            return viewWidth;
        }
        int allPhotoWidth = 0;
        for (int i = 0; i < stitchPhotos.size(); i++) {
            allPhotoWidth += stitchPhotos.get(i).getShowRect().width();
        }
        return allPhotoWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    /**
     * Get the selected picture
     *
     * @return
     */
    public StitchPhoto getCurrentPhoto() {
        return currentPhoto;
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

    public int getOrientation() {
        return orientation;
    }

    /**
     * Get the pictures
     *
     * @return
     */
    public List<StitchPhoto> getPhotos() {
        return stitchPhotos;
    }

    /**
     * Load the bitmap of a photo in the background
     *
     * @param stitchPhoto
     */
    public void loadPhoto(final StitchPhoto stitchPhoto, final boolean initSize, final boolean resetClip) {
        // The indicator is switched on before the task is queued and switched off only in the
        // UI-thread callback, so it covers the whole decode.
        activity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking Glide request on the executor thread; the photo's own
                    // transformation is applied while decoding, which is how the filter setters
                    // take effect through a reload.
                    Bitmap bitmap = Glide.with(activity)
                            .asBitmap()
                            .load(stitchPhoto.getRealPath())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(720, 1)
                            .transform(stitchPhoto.getTransformation())
                            .submit()
                            .get();
                    stitchPhoto.setBitmap(bitmap);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on the executor thread, reading viewWidth and viewHeight from there.
                if (initSize) {
                    initPhotoSize(stitchPhoto, resetClip);
                }

                // Rect rebuilding, invalidation and scroll changes touch the view, so they are
                // posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When initSize is false, max sizes and clips are unchanged, so the
                        // existing rects still apply.
                        if (initSize) {
                            setShowRect(false);
                        }
                        setSelectBorder();
                        invalidate();
                        // Unlike loadPhotos, a single load snaps the scroll back into range rather
                        // than jumping to the start position.
                        adjustScroll();
                        activity.processing(false);
                    }
                });
            }
        });
    }

    public void loadPhotos(final boolean initSize, final boolean resetClip) {
        activity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Photos are decoded one after another in a single task, so one processing
                // indicator covers the whole batch.
                for (int i = 0; i < stitchPhotos.size(); i++) {
                    StitchPhoto stitchPhoto = stitchPhotos.get(i);
                    try {
                        Bitmap bitmap = Glide.with(activity)
                                .asBitmap()
                                .load(stitchPhoto.getRealPath())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .override(720, 1)
                                .transform(stitchPhoto.getTransformation())
                                .submit()
                                .get();
                        stitchPhoto.setBitmap(bitmap);
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (initSize) {
                    initPhotoSize(resetClip);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initSize) {
                            setShowRect(false);
                            // After a full resize the view jumps straight to the start position
                            // with clamping disabled, with no animation.
                            scrollTo(getStartScrollX(), getStartScrollY(), false);
                        }
                        invalidate();
                        activity.processing(false);
                    }
                });
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ListUtils.isEmpty(stitchPhotos)) {
            return;
        }
        for (int i = 0; i < stitchPhotos.size(); i++) {
            StitchPhoto stitchPhoto = stitchPhotos.get(i);
            // A photo without a bitmap still takes up its rect in the layout but draws nothing.
            if (stitchPhoto.getBitmap() != null) {
                canvas.save();
                // Clipping to the show rect hides the trimmed parts of the bitmap.
                canvas.clipRect(stitchPhoto.getShowRect());
                float scale;
                float dx = 0;
                float dy = 0;
                if (orientation == VERTICAL) {
                    // Scale fits the bitmap to the view width; since the translation is applied
                    // after scaling it is in view pixels, so with rect top 500 and clipTop 100 the
                    // bitmap starts at y=400 and its first 100 px fall outside the clip.
                    scale = (float) viewWidth / stitchPhoto.getBitmap().getWidth();
                    dy = stitchPhoto.getShowRect().top - stitchPhoto.getClipTop();
                } else {
                    // Horizontal mirror: the bitmap is scaled to the view height and shifted left
                    // by clipLeft.
                    scale = (float) viewHeight / stitchPhoto.getBitmap().getHeight();
                    dx = stitchPhoto.getShowRect().left - stitchPhoto.getClipLeft();
                }
                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(dx, dy);
                canvas.drawBitmap(stitchPhoto.getBitmap(), drawMatrix, bitmapPaint);
                canvas.restore();
            }
        }
        // Either a zero color or a zero ratio skips the border pass.
        if (borderColor != 0 && borderRatio != 0) {
            drawBorder(canvas);
        }
        // Drawn last so the frame and handles sit above photos and borders; the handle bounds come
        // from setSelectBorder.
        if (currentPhoto != null) {
            canvas.drawRect(selectBorder, selectBorderPaint);
            if (orientation == VERTICAL) {
                topAdjustIcon.draw(canvas);
                bottomAdjustIcon.draw(canvas);
            } else {
                leftAdjustIcon.draw(canvas);
                rightAdjustIcon.draw(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes have to be stored before initPhotoSize, which scales every photo from them.
        viewWidth = w;
        viewHeight = h;
        // After an orientation change the old clips were measured along the other axis, so they
        // are reset, any animation is stopped, and the view jumps to the start position.
        if (switchOrientation) {
            switchOrientation = false;
            initPhotoSize(true);
            setShowRect(false);
            setSelectBorder();
            stopScroller();
            scrollTo(getStartScrollX(), getStartScrollY(), false);
        } else {
            // A plain resize keeps the clips, recomputes the max sizes for the new size, and
            // animates back into range.
            initPhotoSize(false);
            setShowRect(false);
            setSelectBorder();
            adjustScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // GestureDetector reports no end-of-scroll event, so the finger-up is checked here to snap
        // back after a handle drag has changed the total length.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (selectAdjustIcon != null) {
                adjustScroll();
            }
        }
        // The result comes from the detector; since onDown returns true, the view keeps receiving
        // the rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Replace the selected picture
     *
     * @param photo
     */
    public void replacePhoto(StitchPhoto photo) {
        // currentPhoto has to be in the list, because remove(-1) would throw
        // IndexOutOfBoundsException.
        if (currentPhoto == null) {
            return;
        }
        int index = stitchPhotos.indexOf(currentPhoto);
        stitchPhotos.remove(index);
        stitchPhotos.add(index, photo);
        // The selection moves to the new photo at the same index, and the photo is then decoded
        // with a fresh size and zero clips.
        currentPhoto = photo;
        loadPhoto(photo, true, true);
    }

    @Override
    public void scrollBy(int x, int y) {
        // User drags arrive here, and View.scrollBy calls the overridden scrollTo, so setting the
        // flag first turns clamping on for them.
        adjustScroll = true;
        super.scrollBy(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamping applies only when the content is longer than the view minus both margins; for
        // example, with a total of 2000, a view of 1000 and a margin of 100 the allowed range is
        // [-100, 1100].
        if (canScroller() && adjustScroll) {
            if (orientation == VERTICAL) {
                int maxScroll = getMaxScroll();
                int minScroll = getMinScroll();
                if (y < minScroll) {
                    y = minScroll;
                    stopScroller();
                } else if (y > maxScroll) {
                    y = maxScroll;
                    stopScroller();
                }
            } else {
                int maxScroll = getMaxScroll();
                int minScroll = getMinScroll();
                if (x < minScroll) {
                    x = minScroll;
                    stopScroller();
                } else if (x > maxScroll) {
                    x = maxScroll;
                    stopScroller();
                }
            }
        }
        // The possibly clamped offset becomes the View's scroll position, and every rect is drawn
        // relative to it.
        super.scrollTo(x, y);
    }

    public void scrollTo(int x, int y, boolean adjustScroll) {
        // The flag stays set after this call, so it also governs later computeScroll frames.
        this.adjustScroll = adjustScroll;
        scrollTo(x, y);
    }

    /**
     * Set the adjust filter parameters of the selected picture, or of all pictures when none is selected
     *
     * @param adjustFilter
     */
    public void setAdjustFilter(AdjustFilter adjustFilter) {
        // Each branch queues its own load, which switches the indicator on again and switches it
        // off when the result posts back.
        activity.processing(true);
        StitchPhoto currentPhoto = getCurrentPhoto();
        // With no selection the filter becomes the global default and every photo is reloaded;
        // with a selection only that photo changes and the global field stays as it was.
        if (currentPhoto == null) {
            this.adjustFilter = adjustFilter;
            for (StitchPhoto stitchPhoto : stitchPhotos) {
                stitchPhoto.setAdjustFilter(activity, adjustFilter);
            }
            loadPhotos(false, false);
        } else {
            currentPhoto.setAdjustFilter(activity, adjustFilter);
            loadPhoto(currentPhoto, false, false);
        }
    }

    /**
     * Set the border image line color
     *
     * @param borderColor
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Set the width ratio of the border line
     *
     * @param borderRatio
     */
    public void setBorderRatio(int borderRatio) {
        // No range check is done: the ratio is a percent of borderMaxWidth, and 0 turns the border
        // pass off in onDraw.
        this.borderRatio = borderRatio;
        borderWidth = borderMaxWidth * borderRatio / 100;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * Cancel picture select
     */
    public void setCurrentPhotoNull() {
        // The listener is notified only when a selection actually existed.
        if (currentPhoto != null) {
            currentPhoto = null;
            onSelect();
            invalidate();
        }
    }

    /**
     * Set the filter parameters of the selected picture, or of all pictures when none is selected
     *
     * @param filter
     * @param position
     */
    public void setFilter(Filter filter, int position) {
        activity.processing(true);
        StitchPhoto currentPhoto = getCurrentPhoto();
        // Same split as setAdjustFilter: the global filter and its position are stored only when
        // the filter is applied to every photo.
        if (currentPhoto == null) {
            this.filter = filter;
            this.filterSetPosition = position;
            for (StitchPhoto stitchPhoto : stitchPhotos) {
                stitchPhoto.setFilter(activity, filter, position);
            }
            loadPhotos(false, false);
        } else {
            currentPhoto.setFilter(activity, filter, position);
            loadPhoto(currentPhoto, false, false);
        }
    }

    /**
     * Set the glitch filter parameters of the selected picture, or of all pictures when none is selected
     *
     * @param filter
     */
    public void setGlitchFilter(Filter filter) {
        activity.processing(true);
        StitchPhoto currentPhoto = getCurrentPhoto();
        // Same split as setAdjustFilter, applied to the glitch filter.
        if (currentPhoto == null) {
            this.glitchFilter = filter;
            for (StitchPhoto stitchPhoto : stitchPhotos) {
                stitchPhoto.setGlitchFilter(activity, filter);
            }
            loadPhotos(false, false);
        } else {
            currentPhoto.setGlitchFilter(activity, filter);
            loadPhoto(currentPhoto, false, false);
        }
    }

    public void setOperateListener(OnStitchViewOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Set the picture splicing direction
     *
     * @param orientation {@link #HORIZONTAL} or {@link #VERTICAL}
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // The flag makes the size change that follows reset the clips and the scroll position in
        // onSizeChanged.
        switchOrientation = true;

        // The parent has to be a FrameLayout that is already laid out, because its current size
        // sets the new one.
        FrameLayout parent = (FrameLayout) getParent();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if (orientation == VERTICAL) {
            // Vertical takes 80% of the parent width and its full height, for example 864 px
            // inside a parent 1080 px wide; horizontal takes the full width and 60% of the height.
            layoutParams.width = (int) (parent.getWidth() * 0.8F);
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (parent.getHeight() * 0.6F);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Set the pictures
     *
     * @param stitchPhotos
     */
    public void setPhotos(List<StitchPhoto> stitchPhotos) {
        // The caller's list is kept as is, so later add, delete and replace calls change that same
        // list.
        this.stitchPhotos = stitchPhotos;
        loadPhotos(true, true);

    }

    /**
     * Pictures exchanging
     */
    public void swapPhoto() {
        // Nothing is reordered here; the rects are rebuilt in whatever order the shared list now
        // holds, and then the scroll snaps back into range.
        setShowRect(false);
        setSelectBorder();
        invalidate();
        adjustScroll();
    }

    /**
     * Re-anchors the first picture at the origin and scrolls back into the allowed range
     */
    private void adjustScroll() {
        // A backwards layout from clipShowRect can leave the first photo away from the origin; the
        // photos are laid out again from 0 and the scroll shifts by the same amount, so the
        // picture does not move on screen.
        if (ListUtils.isEmpty(stitchPhotos)) {
            return;
        }
        StitchPhoto stitchPhoto = stitchPhotos.get(0);
        if (stitchPhoto.getShowRect().left != 0 || stitchPhoto.getShowRect().top != 0) {
            int newScrollX = getScrollX() - stitchPhoto.getShowRect().left;
            // For example, with the first rect top at -80 and scrollY at 300, the rects move down
            // 80 and the scroll becomes 380.
            int newScrollY = getScrollY() - stitchPhoto.getShowRect().top;
            setShowRect(false);
            setSelectBorder();
            invalidate();
            scrollTo(newScrollX, newScrollY, false);
        }

        int startX;
        int startY;
        int distanceX;
        int distanceY;

        if (orientation == VERTICAL) {
            startX = getScrollX();
            startY = getScrollY();
            // Content that fits is animated back to its centred start position.
            if (!canScroller()) {
                distanceX = 0;
                distanceY = getStartScrollY() - getScrollY();
            } else if (getScrollY() < getMinScroll() || (getScrollY() <= getMaxScroll() && getScrollY() > getMinScroll() && stitchPhotos.indexOf(currentPhoto) == 0)) {
                distanceX = 0;
                distanceY = getMinScroll() - getScrollY();
            } else if (getScrollY() > getMaxScroll() || (getScrollY() < getMaxScroll() && stitchPhotos.indexOf(currentPhoto) == stitchPhotos.size() - 1)) {
                distanceX = 0;
                distanceY = getMaxScroll() - getScrollY();
            } else {
                // Within range and with no end photo selected, the scroll stays as it is.
                return;
            }
        } else {
            startX = getScrollX();
            startY = getScrollY();

            if (!canScroller()) {
                distanceX = getStartScrollX() - getScrollX();
                distanceY = 0;
            } else if (getScrollX() < getMinScroll() || (getScrollX() <= getMaxScroll() && getScrollX() > getMinScroll() && stitchPhotos.indexOf(currentPhoto) == 0)) {
                distanceX = getMinScroll() - getScrollX();
                distanceY = 0;
            } else if (getScrollX() > getMaxScroll() || (getScrollX() < getMaxScroll() && stitchPhotos.indexOf(currentPhoto) == stitchPhotos.size() - 1)) {
                distanceX = getMaxScroll() - getScrollX();
                distanceY = 0;
            } else {
                return;
            }
        }
        // A 300 ms animation with clamping off, so it can start from outside the range and travel
        // back into it.
        startScroll(startX, startY, distanceX, distanceY, 300, false);
    }

    private boolean canScroller() {
        // Scrolling is possible only when the content exceeds the view minus a margin at each end;
        // with a view of 1000 and a margin of 100 that means a total above 800.
        return orientation == VERTICAL ? getAllPhotoHeight() > getHeight() - margin * 2 : getAllPhotoWidth() > getWidth() - margin * 2;
    }

    /**
     * distanceX and distanceY come from GestureDetector as previous minus current position, so
     * dragging the top handle down gives a negative distanceY and increases clipTop.
     */
    private void clipShowRect(float distanceX, float distanceY) {
        int clipTop = currentPhoto.getClipTop();
        int clipLeft = currentPhoto.getClipLeft();
        int clipRight = currentPhoto.getClipRight();
        int clipBottom = currentPhoto.getClipBottom();
        if (orientation == VERTICAL) {
            if (selectAdjustIcon == topAdjustIcon) {
                clipTop = (int) (clipTop - distanceY);
                // clipTop is limited so that at least two handle heights stay visible; with
                // maxHeight 600, clipBottom 50 and a handle height of 40, clipTop can be at most
                // 470.
                if (clipTop < 0) {
                    clipTop = 0;
                } else if (clipTop > currentPhoto.getMaxHeight() - clipBottom - adjustIconHeight * 2) {
                    clipTop = currentPhoto.getMaxHeight() - clipBottom - adjustIconHeight * 2;
                }
                currentPhoto.setClipTop(clipTop);
                // The backwards layout keeps this photo's bottom and every later photo fixed, so
                // only the top edge and the photos before it move.
                setShowRect(true);
            } else if (selectAdjustIcon == bottomAdjustIcon) {
                clipBottom = (int) (clipBottom + distanceY);
                if (clipBottom < 0) {
                    clipBottom = 0;
                } else if (clipBottom > currentPhoto.getMaxHeight() - clipTop - adjustIconHeight * 2) {
                    clipBottom = currentPhoto.getMaxHeight() - clipTop - adjustIconHeight * 2;
                }
                currentPhoto.setClipBottom(clipBottom);
                // The forward layout keeps this photo's top fixed, and the photos after it follow
                // the moving bottom edge.
                setShowRect(false);
            }
        } else {
            if (selectAdjustIcon == leftAdjustIcon) {
                clipLeft = (int) (clipLeft - distanceX);
                if (clipLeft < 0) {
                    clipLeft = 0;
                } else if (clipLeft > currentPhoto.getMaxWidth() - clipRight - adjustIconHeight * 2) {
                    // The horizontal limits also use adjustIconHeight, since a side handle's short
                    // side lies along the stitching axis.
                    clipLeft = currentPhoto.getMaxWidth() - clipRight - adjustIconHeight * 2;
                }
                currentPhoto.setClipLeft(clipLeft);
                setShowRect(true);
            } else if (selectAdjustIcon == rightAdjustIcon) {
                clipRight = (int) (clipRight + distanceX);
                if (clipRight < 0) {
                    clipRight = 0;
                } else if (clipRight > currentPhoto.getMaxWidth() - clipLeft - adjustIconHeight * 2) {
                    clipRight = currentPhoto.getMaxWidth() - clipLeft - adjustIconHeight * 2;
                }
                currentPhoto.setClipRight(clipRight);
                setShowRect(false);
            }
        }
        // The handles move with the trimmed edge, so their bounds are recomputed before redrawing.
        setSelectBorder();
        invalidate();
    }

    /**
     * Strokes are centred on their line, so outer edges are drawn half a width inside the rect
     * while a seam between neighbours sits on the shared boundary; with a width of 8 the outer top
     * covers top..top+8 and a seam at 500 covers 496..504.
     */
    private void drawBorder(Canvas canvas) {
        for (int i = 0; i < stitchPhotos.size(); i++) {
            Rect rect = stitchPhotos.get(i).getShowRect();
            float startX = 0;
            float startY = 0;
            float stopX = 0;
            float stopY = 0;
            if (orientation == VERTICAL) {
                // A single photo gets both of its ends inset as outer edges.
                if (stitchPhotos.size() == 1) {
                    startX = rect.left;
                    startY = rect.top + borderWidth / 2F;
                    stopX = rect.right;
                    stopY = rect.top + borderWidth / 2F;
                    canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                    startX = rect.left;
                    startY = rect.bottom - borderWidth / 2F;
                    stopX = rect.right;
                    stopY = rect.bottom - borderWidth / 2F;
                } else {
                    if (i == 0) {
                        startX = rect.left;
                        startY = rect.top + borderWidth / 2F;
                        stopX = rect.right;
                        stopY = rect.top + borderWidth / 2F;
                    } else if (i == stitchPhotos.size() - 1) {
                        startX = rect.left;
                        startY = rect.top;
                        stopX = rect.right;
                        stopY = rect.top;
                    } else {
                        startX = rect.left;
                        startY = rect.top;
                        stopX = rect.right;
                        stopY = rect.top;
                    }
                    canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                    if (i == stitchPhotos.size() - 1) {
                        startX = rect.left;
                        startY = rect.bottom - borderWidth / 2F;
                        stopX = rect.right;
                        stopY = rect.bottom - borderWidth / 2F;
                    } else {
                        startX = rect.left;
                        startY = rect.bottom;
                        stopX = rect.right;
                        stopY = rect.bottom;
                    }
                }
                // Draws the far-end line chosen above; the two side lines along the full length
                // follow, the last of them through the shared drawLine at the end of the loop.
                canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                startX = rect.left + borderWidth / 2F;
                startY = rect.top;
                stopX = rect.left + borderWidth / 2F;
                stopY = rect.bottom;
                canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                startX = rect.right - borderWidth / 2F;
                startY = rect.top;
                stopX = rect.right - borderWidth / 2F;
                stopY = rect.bottom;
            } else {
                // Horizontal mirror: the ends are the left and right edges, and the sides are the
                // top and bottom.
                if (stitchPhotos.size() == 1) {
                    startX = rect.left + borderWidth / 2F;
                    startY = rect.top;
                    stopX = rect.left + borderWidth / 2F;
                    stopY = rect.bottom;
                    canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                    startX = rect.right - borderWidth / 2F;
                    startY = rect.top;
                    stopX = rect.right - borderWidth / 2F;
                    stopY = rect.bottom;
                } else {
                    if (i == 0) {
                        startX = rect.left + borderWidth / 2F;
                        startY = rect.top;
                        stopX = rect.left + borderWidth / 2F;
                        stopY = rect.bottom;
                    } else if (i == stitchPhotos.size() - 1) {
                        startX = rect.left;
                        startY = rect.top;
                        stopX = rect.left;
                        stopY = rect.bottom;
                    } else {
                        startX = rect.left;
                        startY = rect.top;
                        stopX = rect.left;
                        stopY = rect.bottom;
                    }
                    canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                    if (i == stitchPhotos.size() - 1) {
                        startX = rect.right - borderWidth / 2F;
                        startY = rect.top;
                        stopX = rect.right - borderWidth / 2F;
                        stopY = rect.bottom;
                    } else {
                        startX = rect.right;
                        startY = rect.top;
                        stopX = rect.right;
                        stopY = rect.bottom;
                    }
                }
                canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                startX = rect.left;
                startY = rect.top + borderWidth / 2F;
                stopX = rect.right;
                stopY = rect.top + borderWidth / 2F;
                canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
                startX = rect.left;
                startY = rect.bottom - borderWidth / 2F;
                stopX = rect.right;
                stopY = rect.bottom - borderWidth / 2F;
            }
            canvas.drawLine(startX, startY, stopX, stopY, borderPaint);
        }
    }

    private void findSelectAdjustIcon(float downX, float downY) {
        if (currentPhoto == null) {
            selectAdjustIcon = null;
            return;
        }
        // The handle bounds are in content coordinates, so the touch point is shifted by the
        // scroll offset.
        int x = (int) (downX + getScrollX());
        int y = (int) (downY + getScrollY());
        // Only the two handles for the current orientation are tested, and the first one that
        // contains the point wins.
        if (orientation == VERTICAL) {
            if (topAdjustIcon.getBounds().contains(x, y)) {
                selectAdjustIcon = topAdjustIcon;
                return;
            }
            if (bottomAdjustIcon.getBounds().contains(x, y)) {
                selectAdjustIcon = bottomAdjustIcon;
                return;
            }
        } else {
            if (leftAdjustIcon.getBounds().contains(x, y)) {
                selectAdjustIcon = leftAdjustIcon;
                return;
            }
            if (rightAdjustIcon.getBounds().contains(x, y)) {
                selectAdjustIcon = rightAdjustIcon;
                return;
            }
        }
        selectAdjustIcon = null;
    }

    private void findSelectPhoto(float downX, float downY) {
        if (!ListUtils.isEmpty(stitchPhotos)) {
            // Same content-coordinate conversion as for the handles; the first rect that contains
            // the point decides the result.
            int x = (int) (downX + getScrollX());
            int y = (int) (downY + getScrollY());
            for (int i = 0; i < stitchPhotos.size(); i++) {
                StitchPhoto stitchPhoto = stitchPhotos.get(i);
                if (stitchPhoto.getShowRect().contains(x, y)) {
                    // Tapping the photo that is already selected toggles the selection off.
                    if (stitchPhoto.equals(currentPhoto)) {
                        currentPhoto = null;
                        onSelect();
                    } else {
                        currentPhoto = stitchPhoto;
                        onSelect();
                        setSelectBorder();
                    }
                    return;
                }
            }
        }
        // A tap outside every photo clears the selection and notifies the listener, even when
        // nothing was selected.
        currentPhoto = null;
        onSelect();
    }

    private int getMaxScroll() {
        // The offset at which the last photo's far edge sits one margin inside the view's far
        // edge.
        return orientation == VERTICAL ? getAllPhotoHeight() - getHeight() + margin : getAllPhotoWidth() - getWidth() + margin;
    }

    private int getMinScroll() {
        // A negative offset leaves a gap of one margin before the first photo.
        return -margin;
    }

    private int getStartScrollX() {
        // Scrollable content starts at -margin; content that fits is centred, for example a total
        // of 600 in a view of 1000 gives -200, a gap of 200 on each side; the other axis stays at
        // 0.
        return orientation == HORIZONTAL ? canScroller() ? -margin : (getAllPhotoWidth() - getWidth()) / 2 : 0;
    }

    private int getStartScrollY() {
        // Vertical mirror of getStartScrollX.
        return orientation == VERTICAL ? canScroller() ? -margin : (getAllPhotoHeight() - getHeight()) / 2 : 0;
    }

    private void initPhotoSize(StitchPhoto stitchPhoto, boolean resetClip) {
        if (stitchPhoto == null) {
            return;
        }
        if (stitchPhoto.getBitmap() == null) {
            return;
        }

        // The max size is the bitmap scaled to fill the cross axis with its aspect ratio kept;
        // with viewWidth 1080 and a 720×960 bitmap the height is 1080/720*960 = 1440, and clips
        // are measured in these view pixels.
        int w;
        int h;
        if (orientation == VERTICAL) {
            w = viewWidth;
            h = (int) (viewWidth / (float) stitchPhoto.getBitmap().getWidth() * stitchPhoto.getBitmap().getHeight());
        } else {
            w = (int) (viewHeight / (float) stitchPhoto.getBitmap().getHeight() * stitchPhoto.getBitmap().getWidth());
            h = viewHeight;
        }
        stitchPhoto.setMaxWidth(w);
        stitchPhoto.setMaxHeight(h);
        // Without a reset the old clips are kept as they are, even when the max size has changed.
        if (resetClip) {
            stitchPhoto.setClipLeft(0);
            stitchPhoto.setClipTop(0);
            stitchPhoto.setClipRight(0);
            stitchPhoto.setClipBottom(0);
        }
    }

    private void initPhotoSize(boolean resetClip) {
        if (ListUtils.isEmpty(stitchPhotos)) {
            return;
        }
        for (int i = 0; i < stitchPhotos.size(); i++) {
            StitchPhoto stitchPhoto = stitchPhotos.get(i);
            initPhotoSize(stitchPhoto, resetClip);
        }
    }

    private void onSelect() {
        if (operateListener != null) {
            // Reports the current selection, which may be null, to the listener.
            operateListener.onSelect(currentPhoto);
        }
    }

    private void setSelectBorder() {
        if (currentPhoto == null) {
            return;
        }
        Rect rect = currentPhoto.getShowRect();
        selectBorder.set(rect);
        // The 2dp frame stroke is centred on its line, so insetting by 1dp keeps the whole stroke
        // inside the photo.
        selectBorder.inset(DensityUtils.dp2px(getContext(), 1.0F), DensityUtils.dp2px(getContext(), 1.0F));
        if (orientation == VERTICAL) {
            // Handles are centred on the trimmable edges and lie inside the rect; with no
            // selection the bounds keep their old values, but onDraw does not draw them then.
            topAdjustIcon.setBounds((int) (rect.centerX() - adjustIconWidth / 2F), rect.top, (int) (rect.centerX() + adjustIconWidth / 2F), rect.top + adjustIconHeight);
            bottomAdjustIcon.setBounds((int) (rect.centerX() - adjustIconWidth / 2F), rect.bottom - adjustIconHeight, (int) (rect.centerX() + adjustIconWidth / 2F), rect.bottom);
        } else {
            // Side handles swap the two dimensions, so the short side lies along the horizontal
            // stitching axis.
            leftAdjustIcon.setBounds(rect.left, (int) (rect.centerY() - adjustIconWidth / 2F), rect.left + adjustIconHeight, (int) (rect.centerY() + adjustIconWidth / 2F));
            rightAdjustIcon.setBounds(rect.right - adjustIconHeight, (int) (rect.centerY() - adjustIconWidth / 2F), rect.right, (int) (rect.centerY() + adjustIconWidth / 2F));
        }
    }

    /**
     * Lays out the show rects of all pictures; when adjustTop is true the layout runs from the
     * last picture backwards, keeping the end edges fixed
     */
    private void setShowRect(boolean adjustTop) {
        if (ListUtils.isEmpty(stitchPhotos)) {
            return;
        }
        if (adjustTop) {
            // The last photo keeps its current end, each earlier photo ends where the next one
            // begins, and its start is that end minus its visible length.
            for (int i = stitchPhotos.size() - 1; i >= 0; i--) {
                StitchPhoto stitchPhoto = stitchPhotos.get(i);
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                if (orientation == VERTICAL) {
                    right = viewWidth;
                    bottom = stitchPhoto.getShowRect().bottom;
                    if (i < stitchPhotos.size() - 1) {
                        bottom = stitchPhotos.get(i + 1).getShowRect().top;
                    }
                    top = bottom - stitchPhoto.getMaxHeight() + stitchPhoto.getClipTop() + stitchPhoto.getClipBottom();
                } else {
                    bottom = viewHeight;
                    right = stitchPhoto.getShowRect().right;
                    if (i < stitchPhotos.size() - 1) {
                        right = stitchPhotos.get(i + 1).getShowRect().left;
                    }
                    left = right - stitchPhoto.getMaxWidth() + stitchPhoto.getClipLeft() + stitchPhoto.getClipRight();
                }
                stitchPhoto.getShowRect().set(left, top, right, bottom);
            }
        } else {
            // The forward pass starts from 0 and chains photos; the visible length is max minus
            // both clips, for example 1440 - 100 - 40 = 1300.
            for (int i = 0; i < stitchPhotos.size(); i++) {
                StitchPhoto stitchPhoto = stitchPhotos.get(i);
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                if (orientation == VERTICAL) {
                    right = viewWidth;
                    top = i > 0 ? stitchPhotos.get(i - 1).getShowRect().bottom : 0;
                    bottom = top + stitchPhoto.getMaxHeight() - stitchPhoto.getClipTop() - stitchPhoto.getClipBottom();
                } else {
                    bottom = viewHeight;
                    left = i > 0 ? stitchPhotos.get(i - 1).getShowRect().right : 0;
                    right = left + stitchPhoto.getMaxWidth() - stitchPhoto.getClipLeft() - stitchPhoto.getClipRight();
                }
                stitchPhoto.getShowRect().set(left, top, right, bottom);
            }
        }
    }

    private void startScroll(int startX, int startY, int distanceX, int distanceY, int duration, boolean adjustScroll) {
        // The flag is stored first so that computeScroll's scrollTo calls know whether to clamp
        // this animation.
        this.adjustScroll = adjustScroll;
        scroller.startScroll(startX, startY, distanceX, distanceY, duration);
        // The invalidation makes the framework call computeScroll, which advances the animation.
        postInvalidate();
    }

    private void stopScroller() {
        // Aborting leaves the Scroller at its final position; computeScroll then stops applying
        // it.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch halts any running animation so the content stops under the finger.
            stopScroller();
            findSelectAdjustIcon(e.getX(), e.getY());
            // Returning true claims the gesture, so later scroll, fling and tap callbacks arrive.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored while a handle is being dragged or while the content fits.
            if (selectAdjustIcon == null) {
                if (!canScroller()) {
                    return false;
                }
                if (orientation == VERTICAL) {
                    // The fling travels -velocity/5 over 1000 ms with clamping on; an upward fling
                    // at -3000 px/s scrolls down by 600.
                    startScroll(getScrollX(), getScrollY(), 0, (int) -velocityY / 5, 1000, true);
                } else {
                    startScroll(getScrollX(), getScrollY(), (int) -velocityX / 5, 0, 1000, true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectAdjustIcon == null) {
                if (!canScroller()) {
                    return false;
                }
                if (orientation == VERTICAL) {
                    // The distance is already in scroll direction and is passed straight on; the
                    // int cast drops any movement under 1 px.
                    scrollBy(0, (int) distanceY);
                } else {
                    scrollBy((int) distanceX, 0);
                }
            } else {
                // With a handle grabbed in onDown, the same motion trims the selected photo
                // instead.
                clipShowRect(distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector has ruled out a double tap; the redraw shows the new
            // frame or removes it.
            findSelectPhoto(e.getX(), e.getY());
            invalidate();
            return true;
        }
    }

    /**
     * Kept only at source level, so it leaves nothing in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
}
