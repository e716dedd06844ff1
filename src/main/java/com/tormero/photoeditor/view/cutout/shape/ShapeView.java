/*
 * Square view that fills one shape in a normal or selected colour. The path comes from
 * ShapePathFactory, using the entity's type, the view bounds and the entity's size converted from
 * dp. It is rebuilt when the view is resized or the entity is replaced, and onDraw only repaints
 * the stored path.
 */
package com.tormero.photoeditor.view.cutout.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.shape.ShapePathFactory;

public class ShapeView extends View {

    /**
     * Type 0 with size 0 gives onSizeChanged an entity to build from before any setShapeEntity
     * call.
     */
    private ShapeEntity shapeEntity = new ShapeEntity(0);
    private RectF viewRect;
    private Paint paint;
    private Path path;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.colorNormal));
        path = new Path();
        viewRect = new RectF();
    }

    private void initPath() {
        path.reset();
        // The factory path is copied into the reusable path by addPath.
        Path part = ShapePathFactory.createPath(getContext(), shapeEntity.getType(), viewRect, DensityUtils.dp2px(getContext(), shapeEntity.getSize()));
        path.addPath(part);
    }

    public ShapeEntity getShapeEntity() {
        return shapeEntity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED. The
        // smaller side is then forced on both axes, so 300x200 becomes 200x200.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        int size = Math.min(childWidthSize, childHeightSize);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The bounds are in the view's own coordinates, starting at 0,0.
        viewRect.set(0, 0, w, h);
        initPath();
    }

    public void setSelect(boolean select) {
        paint.setColor(select ? ContextCompat.getColor(getContext(), AppResources.ColorRes.colorSelected) : ContextCompat.getColor(getContext(), AppResources.ColorRes.colorNormal));
        invalidate();
    }

    public void setShapeEntity(ShapeEntity entity) {
        shapeEntity = entity;
        // Before the first layout viewRect is still empty. onSizeChanged rebuilds the path once
        // real bounds exist.
        initPath();
        invalidate();
    }
}
