/*
 * Shows one photo inside a template cell, optionally clipped to a mask bitmap, and lets the user
 * pan, pinch-zoom, rotate, flip and nudge it. The on-screen matrix is built from three parts: a
 * base matrix that fills the view with the bitmap, a lasting transform matrix that gestures and
 * some buttons change, and a pending one-time matrix for button zoom and rotation that is later
 * merged or discarded. setDrawMatrix rebuilds the result after every change, recomputes
 * displayRect (the pivot for scaling, rotating and flipping) and redraws both this view and the
 * guide line view. Touch events go to a GestureController that calls back the listener methods,
 * and most gestures are ignored while photoIndex is negative. The constructor casts its context to
 * TemplateActivity, so the view only works when created inside that activity.
 */
package com.tormero.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.utils.FloatMath;
import com.tormero.photoeditor.utils.MatrixUtils;
import com.tormero.photoeditor.view.gesture.ClickListener;
import com.tormero.photoeditor.view.gesture.DoubleTapListener;
import com.tormero.photoeditor.view.gesture.GestureController;
import com.tormero.photoeditor.view.gesture.LongClickListener;
import com.tormero.photoeditor.view.gesture.RotateListener;
import com.tormero.photoeditor.view.gesture.ScaleGestureDetector2;
import com.tormero.photoeditor.view.gesture.ScaleListener;
import com.tormero.photoeditor.view.gesture.ScrollListener;

public class TemplateView extends View implements ClickListener, LongClickListener, DoubleTapListener, ScaleListener, ScrollListener, RotateListener {

    /**
     * Turns on anti-aliasing and bitmap filtering for the whole canvas, which smooths the edges of
     * scaled and rotated bitmaps.
     */
    private PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // View 화면 크기
    private int viewWidth;
    /**
     * Both stay 0 until onSizeChanged. A bitmap set before that gets a zero-scale base matrix,
     * because 0/0 is NaN and takes the height branch, and onSizeChanged later recomputes it.
     */
    private int viewHeight;

    // 베이스 이미지
    private Bitmap bitmap;

    // 베이스 매트릭스
    private Matrix baseMatrix = new Matrix();

    // 트랜스폼 매트릭스
    private Matrix transformMatrix = new Matrix();

    // 일회성 트랜스폼 매트릭스
    private Matrix putTransformMatrix = new Matrix();
    /**
     * Sum of the angles passed to setSingleRotate(float) since the last reset or save, so that an
     * absolute angle can be turned into a delta.
     */
    private float putDegrees;

    // 최종 화면 출력 매트릭스
    private Matrix drawMatrix = new Matrix();

    // 최종 화면에 출력된 이미지 사각 범위
    private RectF displayRect = new RectF();

    // 마스크 이미지
    private Bitmap mask;
    /**
     * Stretches the mask over the whole view, in x and y separately.
     */
    private Matrix maskMatrix = new Matrix();
    private Paint paint;
    /**
     * SRC_IN keeps later drawing only where the layer underneath is already opaque, which clips
     * everything to the mask's shape.
     */
    private Xfermode xfermode;

    // 정렬 가이드 선
    private TemplateGuideLineView templateGuideLineView;

    // 인덱스
    private int photoIndex = -1;

    // 이벤트 리스너
    private TemplateViewListener onTemplateOperationListener;

    // 제스처 디텍터
    private GestureController customGestureDetector;
    /**
     * Running totals of drag (X/Y) and rotation made while the image is snapped, used to hold it
     * in place until the movement grows large enough.
     */
    private float translationTempX;
    private float translationTempY;
    private float rotationTemp;
    private boolean isCenterX;
    private boolean isCenterY;
    private boolean isCenterRotate;
    private boolean isMove;
    private boolean isZoom;

    // 기본 백그라운드 아이콘
    private boolean isOutput = false;
    private Drawable defaultIcon;

    // 최소 배율
    private final static float MIN_SCALE = 0.1f;


    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The icon's bounds are set in onSizeChanged, so it has no size until the first layout.
        defaultIcon = VectorDrawableCompat.create(getResources(), AppResources.DrawableRes.template_default_icon, null);

        // 제스처 리스너 설정
        customGestureDetector = new GestureController(context);
        customGestureDetector.setClickListener(this);
        customGestureDetector.setLongClickListener(this);
        customGestureDetector.setDoubleTapListener(this);
        customGestureDetector.setScaleListener(this);
        customGestureDetector.setScrollListener(this);
        customGestureDetector.setRotateListener(this);

        // 가이드 뷰 설정
        templateGuideLineView = ((TemplateActivity) context).findViewById(AppResources.IdRes.template_guide_line_view);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * 베이스 매트릭스 설정
     */
    private void setBaseMatrix() {
        // Scales the bitmap uniformly so that it covers the whole view, then centres the side that
        // overflows. Example: a 1000x500 view (ratio 2) and a 400x400 bitmap (ratio 1) give scale
        // 1000/400 = 2.5, a height of 1000 and deltaY = (500-1000)/2 = -250, so 250 px are cut off
        // at the top and at the bottom.
        if (bitmap != null) {
            baseMatrix.reset();

            float viewRatio = (float) viewWidth / (float) viewHeight;
            float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

            if (viewRatio > imageRatio) {
                float scale = (float) viewWidth / (float) bitmap.getWidth();
                float deltaY = (viewHeight - (bitmap.getHeight() * scale)) / 2;
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(0, deltaY);
            } else {
                float scale = (float) viewHeight / (float) bitmap.getHeight();
                float deltaX = (viewWidth - (bitmap.getWidth() * scale)) / 2;
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(deltaX, 0);
            }
        }
    }

    /**
     * 화면 출력용 매트릭스 설정
     */
    private void setDrawMatrix() {
        // 최종적으로 화면에 출력시킬 매트릭스 설정 = baseMatrix + transformMatrix + putTransformMatrix
        drawMatrix.reset();
        // The order is base, then transform, then put. postConcat applies each later matrix in
        // screen space, so button operations act on the image as already moved by gestures.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(transformMatrix);
        drawMatrix.postConcat(putTransformMatrix);

        // 화면에 출력된 이미지 사각 범위 측정
        if (bitmap != null) {
            displayRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // displayRect is the axis-aligned bounding box of the mapped bitmap. Under rotation it
            // is larger than the image, but its centre is still the image centre, and that centre
            // is the pivot used below. With no bitmap it keeps its previous value.
            drawMatrix.mapRect(displayRect);
        }

        invalidate();

        // 가이드 라인 업데이트
        if (templateGuideLineView != null)
            templateGuideLineView.invalidate();
    }

    /**
     * 마스크 매트릭스 설정
     */
    private void setMaskMatrix() {
        if (mask != null) {
            maskMatrix.reset();
            // Example: a 200x100 mask in a 1000x500 view gives scale 5 on both axes. Other aspect
            // ratios distort the mask.
            float scaleX = (float) viewWidth / (float) mask.getWidth();
            float scaleY = (float) viewHeight / (float) mask.getHeight();
            maskMatrix.postScale(scaleX, scaleY);
        }
    }


    /* ============================================================== */
    /* 뷰 로직 */
    /* ============================================================== */

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        // 아이콘 사이즈 조절
        int size = DensityUtils.dpToPx(getContext(), 20f);
        // A square of 2 × 20 dp centred in the view.
        defaultIcon.setBounds((int) (viewWidth / 2f - size), (int) (viewHeight / 2f - size), (int) (viewWidth / 2f + size), (int) (viewHeight / 2f + size));

        // Base must be computed before the draw matrix, because setDrawMatrix copies baseMatrix.
        setBaseMatrix();
        setMaskMatrix();
        setDrawMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view binds itself to the guide line view on DOWN and unbinds on UP, and records
        // whether one or two fingers are moving. With three or more pointers the flags stay as
        // they were. The gesture controller's result decides whether the event is consumed.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 가이드라인 얻어오기
                if (templateGuideLineView != null)
                    templateGuideLineView.bindTemplateView(this);
                break;

            case MotionEvent.ACTION_UP:
                // 가이드 라인 지우기
                if (templateGuideLineView != null)
                    templateGuideLineView.bindTemplateView(null);

                // isMove and isZoom are cleared only on ACTION_UP.
                isMove = Boolean.FALSE;
                isZoom = Boolean.FALSE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    isMove = Boolean.TRUE;
                    isZoom = Boolean.FALSE;

                } else if (event.getPointerCount() == 2) {
                    isMove = Boolean.FALSE;
                    isZoom = Boolean.TRUE;
                }
                break;
        }

        return customGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);

        // saveLayer gives an offscreen layer, so SRC_IN blends only with the mask and not with
        // whatever is already on the parent's canvas.
        if (mask != null) {
            // 합성 모드 적용으로 독립적으로 출력 - mode = PorterDuff.Mode.SRC_IN
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // 백그라운드로 마스크 출력
            canvas.drawBitmap(mask, maskMatrix, paint);

            // 마스크 출력후 베이스 이미지 출력
            paint.setXfermode(xfermode);
            // With SRC_IN, the white rectangle turns the mask's opaque area white. The bitmap then
            // replaces that white wherever it covers, scaled by the mask's alpha, so any part of
            // the cell the photo leaves uncovered shows white.
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, drawMatrix, paint);
            }
            // The paint is shared, so its xfermode must be cleared or the next mask draw, or the
            // unmasked branch, would also be clipped.
            paint.setXfermode(null);

            // 정리하기
            canvas.restoreToCount(layer);

        } else {
            // 사각형의 베이스 이미지
            paint.setColor(Color.WHITE);
            // Without a mask, the whole view gets a white background and the image is drawn over
            // it.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, drawMatrix, paint);
            }
        }

        // 기본 아이콘
        if (!isOutput && photoIndex < 0) {
            // The placeholder only shows while no photo is assigned and output mode is off.
            defaultIcon.draw(canvas);
        }
    }


    /* ============================================================== */
    /* 리스너 */
    /* ============================================================== */

    @Override
    public void onClick() {
        // Unlike the other callbacks, clicks are reported even when no photo is assigned.
        if (onTemplateOperationListener != null) {
            onTemplateOperationListener.onClickView(this);
        }

    }

    @Override
    public void onLongClick() {
        if (photoIndex < 0)
            return;

        if (onTemplateOperationListener != null) {
            onTemplateOperationListener.onLongClickView(this);
        }

    }

    @Override
    public void onDoubleTap() {
        if (photoIndex < 0)
            return;

        // transformMatrix 초기화 및 draw 실행
        transformMatrix.reset();
        setDrawMatrix();
    }

    @Override
    public void onScaleBegin(ScaleGestureDetector2 detector) {
    }

    @Override
    public void onScale(ScaleGestureDetector2 detector) {
        if (photoIndex < 0)
            return;

        // 스케일 계산 및 설정
        float scale = detector.getScaleFactor();

        // 최소 배율 제한
        float currentScale = MatrixUtils.getScale(transformMatrix);
        if (currentScale * scale < MIN_SCALE)
            scale = MIN_SCALE / currentScale;

        // The pivot is the image centre, so the image grows or shrinks in place rather than around
        // the fingers.
        transformMatrix.postScale(scale, scale, displayRect.centerX(), displayRect.centerY());

        // 화면 출력
        setDrawMatrix();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (photoIndex < 0)
            return;

        float x = -distanceX;
        float y = -distanceY;

        // 가이드 라인에 영향을 받는 거리
        int jagValue = 20;

        // 가이드 라인에 달라붙도록 계산
        float clickDeltaX = FloatMath.roundTo(displayRect.centerX() - getWidth() / 2f, 3);
        float clickDeltaY = FloatMath.roundTo(displayRect.centerY() - getHeight() / 2f, 3);

        if (x > 0) {
            if (clickDeltaX < 0 && clickDeltaX > -jagValue)
                x = 0 - clickDeltaX;
        } else if (x < 0) {
            if (clickDeltaX > 0 && clickDeltaX < jagValue)
                x = 0 - clickDeltaX;
        }

        if (y > 0) {
            if (clickDeltaY < 0 && clickDeltaY > -jagValue)
                y = 0 - clickDeltaY;
        } else if (y < 0) {
            if (clickDeltaY > 0 && clickDeltaY < jagValue)
                y = 0 - clickDeltaY;
        }


        // 뷰 센터에서 좌우 좌표 이송
        if (clickDeltaX == 0) {
            isCenterX = true;
            translationTempX += x;
            if (Math.abs(translationTempX) < 40) {
                x = 0;
            }
        } else {
            isCenterX = false;
            translationTempX = 0;
        }

        // 뷰 센터에서 상하 좌표 이송
        if (clickDeltaY == 0) {
            isCenterY = true;
            translationTempY += y;
            if (Math.abs(translationTempY) < 40) {
                y = 0;
            }
        } else {
            isCenterY = false;
            translationTempY = 0;
        }

        // Applied in screen space after the base matrix, so x and y are view pixels.
        transformMatrix.postTranslate(x, y);

        setDrawMatrix();
    }

    @Override
    public void onRotate(float angleInDegree) {
        if (photoIndex < 0)
            return;

        // 회전 각도 측정
        float degree = FloatMath.roundTo(MatrixUtils.getRotation(transformMatrix), 3);

        // 가이드 라인에 영향을 받는 거리
        int jagValue = 5;

        // 가이드 라인에 달라붙도록 계산
        int sign = angleInDegree > 0 ? 1 : -1; // angleInDegree가 양수면 1, 그 외에는 -1
        // Within 5° of 0, ±90 or ±180, the step is replaced by the gap to that angle, keeping the
        // sign of the gesture. Example: at degree 87 with a step of -0.5, the step becomes -3.
        // Both branches use the same bands, and a step of exactly 0 skips snapping.
        if (angleInDegree > 0) {
            if ((degree > -jagValue && degree < 0) || (degree > 0 && degree < jagValue)) {
                angleInDegree = sign * Math.abs(degree);
            } else if ((degree > 90 - jagValue && degree < 90) || (degree > 90 && degree < 90 + jagValue)) {
                angleInDegree = sign * Math.abs(degree - 90);
            } else if (degree > 180 - jagValue && degree < 180) {
                angleInDegree = sign * Math.abs(degree - 180);
            } else if (degree > -180 && degree < -180 + jagValue) {
                angleInDegree = sign * Math.abs((degree + 180));
            } else if ((degree > -90 && degree < -90 + jagValue) || (degree > -90 - jagValue && degree < -90)) {
                angleInDegree = sign * Math.abs(degree + 90);
            }
        } else if (angleInDegree < 0) {
            if ((degree > -jagValue && degree < 0) || (degree > 0 && degree < jagValue)) {
                angleInDegree = sign * Math.abs(degree);
            } else if ((degree > 90 - jagValue && degree < 90) || (degree > 90 && degree < 90 + jagValue)) {
                angleInDegree = sign * Math.abs(degree - 90);
            } else if (degree > 180 - jagValue && degree < 180) {
                angleInDegree = sign * Math.abs(degree - 180);
            } else if (degree > -180 && degree < -180 + jagValue) {
                angleInDegree = sign * Math.abs((degree + 180));
            } else if ((degree > -90 && degree < -90 + jagValue) || (degree > -90 - jagValue && degree < -90)) {
                angleInDegree = sign * Math.abs(degree + 90);
            }
        }

        // 0 or 90 or 180 degree 회전인 경우는 부딪히는 느낌을 줌
        if (degree % 90 == 0f) {
            isCenterRotate = true;
            rotationTemp += angleInDegree;
            if (Math.abs(rotationTemp) < 10) {
                angleInDegree = 0;
            }
        } else {
            isCenterRotate = false;
            rotationTemp = 0;
        }

        // Rotates about the image centre, so the picture turns in place.
        transformMatrix.postRotate(angleInDegree, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    //==============================================================
    // 1회성 트랜스폼 리스너
    //==============================================================

    /**
     * ZOOM IN
     */
    public void setSingleZoomIn() {
        // Each press scales by 10% about the image centre into the pending matrix, with no
        // MIN_SCALE limit. It stays pending until saveSingleOperation or resetSingleOperation.
        putTransformMatrix.postScale(1.1f, 1.1f, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    /**
     * ZOOM OUT
     */
    public void setSingleZoomOut() {
        putTransformMatrix.postScale(0.9f, 0.9f, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    /**
     * Left 이송
     */
    public void setSingleTranslateLeft() {
        // These 10 px nudges go straight into transformMatrix, so resetSingleOperation does not
        // undo them. The same holds for the flips below.
        transformMatrix.postTranslate(-10, 0);
        setDrawMatrix();
    }

    /**
     * Right 이송
     */
    public void setSingleTranslateRight() {
        transformMatrix.postTranslate(10, 0);
        setDrawMatrix();
    }

    /**
     * Top 이송
     */
    public void setSingleTranslateTop() {
        transformMatrix.postTranslate(0, -10);
        setDrawMatrix();
    }

    /**
     * Bottom 이송
     */
    public void setSingleTranslateBottom() {
        transformMatrix.postTranslate(0, 10);
        setDrawMatrix();
    }

    /**
     * 지정한 각도로 회전
     *
     * @param degrees 회전할 각도
     */
    public void setSingleRotate(float degrees) {
        // Takes an absolute angle. Example: calling with 30 and then 45 rotates by 30 and then by
        // 15, for a total of 45.
        float delta = degrees - putDegrees;
        putTransformMatrix.postRotate(delta, displayRect.centerX(), displayRect.centerY());
        putDegrees = degrees;
        setDrawMatrix();
    }

    /**
     * 90도 회전
     */
    public void setSingleRotate() {
        // Does not update putDegrees, so a later setSingleRotate(float) computes its delta without
        // these 90° turns.
        putTransformMatrix.postRotate(90, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    /**
     * Horizontal flip
     */
    public void setSingleFlipH() {
        // Mirrors about the image centre. A second call restores the original orientation.
        transformMatrix.postScale(-1, 1, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    /**
     * Vertical flip
     */
    public void setSingleFlipV() {
        transformMatrix.postScale(1, -1, displayRect.centerX(), displayRect.centerY());
        setDrawMatrix();
    }

    /**
     * 1회성 트랜스폼 실행내역 리셋하기
     */
    public void resetSingleOperation() {
        // Discards every pending zoom and rotation and redraws.
        putTransformMatrix.reset();
        putDegrees = 0;
        setDrawMatrix();
    }

    /**
     * 1회성 트랜스폼 실행내역 저장하기 (트랜스폼 매트릭스로 병합하기)
     */
    public void saveSingleOperation() {
        // No redraw is needed: after merging, transform times an identity put equals the old
        // product, so drawMatrix stays the same.
        transformMatrix.postConcat(putTransformMatrix);
        putTransformMatrix.reset();
        putDegrees = 0;
    }

    /**
     * 전체 트랜스폼 내역 리셋하기
     */
    public void reset() {
        // Does not call setDrawMatrix, so the screen keeps the old transform until the next
        // operation or size change rebuilds the draw matrix.
        transformMatrix.reset();
    }

    public Bitmap getDragBitmap() {
        // Renders the view, including its background and onDraw, into a new ARGB_8888 bitmap on
        // each call. The view must be laid out, since createBitmap rejects a width or height of 0.
        Bitmap canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(canvasBitmap);
        super.draw(tempCanvas);

        return canvasBitmap;
    }

    public float getPutDegrees() {
        return putDegrees;
    }

    public boolean isCenterX() {
        return isCenterX;
    }

    public boolean isCenterY() {
        return isCenterY;
    }

    public boolean isCenterRotate() {
        return isCenterRotate;
    }

    public boolean isMove() {
        return isMove;
    }

    public boolean isZoom() {
        return isZoom;
    }

    public void setOutput(boolean output) {
        isOutput = output;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }

    public void setPhotoIndex(int photoIndex) {
        // Does not redraw, so the placeholder icon state and the gesture gating take effect on the
        // next draw or event.
        this.photoIndex = photoIndex;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Recomputes only the base matrix, so existing gesture and pending transforms carry over
        // to the new bitmap.
        this.bitmap = bitmap;
        this.setBaseMatrix();
        this.setDrawMatrix();
    }

    public void setMask(Bitmap bitmap) {
        // Does not invalidate, so the new mask appears on the next draw.
        this.mask = bitmap;
        this.setMaskMatrix();
    }

    public void setOnTemplateOperationListener(TemplateViewListener listener) {
        this.onTemplateOperationListener = listener;
    }

}
