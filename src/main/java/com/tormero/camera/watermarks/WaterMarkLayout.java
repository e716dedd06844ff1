/*
 * A constraint layout holding watermark views that follows device rotation and can render its
 * content into a bitmap. While attached it is registered with the rotation manager, which turns it
 * through rotation or setRotation. At angles other than 0 and 180 its layout width and height are
 * swapped, so the rotated box covers the same area. drawCanvas rotates a canvas about the view
 * centre and shifts it to line up with the canvas. getBitmap sizes a bitmap to the unrotated shape
 * before drawing into it.
 */
package com.tormero.camera.watermarks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormero.camera.model.ui.rotate.RotationManager;

/**
 * 水印布局
 */
public class WaterMarkLayout extends ConstraintLayout {
    /**
     * The unrotated reference size. onSizeChanged fills it from the parent, or
     * setLayoutParams(int, int) sets it, and rotation() uses it.
     */
    private int width;
    private int height;
    public WaterMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 水印子View存在的话，才绘制
     */
    public boolean canDraw() {
        return getChildCount() > 0;
    }

    /**
     * 绘制水印View上的所有内容到canvas上
     *
     * @param canvas 用于绘制的画布
     */
    public void drawCanvas(Canvas canvas) {
        // Any exception while drawing is dropped, so the canvas keeps whatever was drawn before
        // it.
        try {
            canvas.save();
            float rotate = getRotation();
            canvas.rotate(rotate, getWidth() / 2.0f, getHeight() / 2.0f);


            // At 90 and 270 degrees the canvas is shifted by half the size difference, using
            // integer division. Example at 90: a view of 600x400 on a 400x600 bitmap shifts by x =
            // 100 and y = 100. At 0 and 180 there is no shift, since the canvas matches the view.
            if (270 == rotate) {
                canvas.translate((0 - (getWidth() - canvas.getWidth()) / 2),
                        ((getHeight() - canvas.getHeight()) / 2));
            } else if (90 == rotate) {
                canvas.translate(((getWidth() - canvas.getWidth()) / 2),
                        (0 - ((getHeight() - canvas.getHeight()) / 2)));
            }

            draw(canvas);
            canvas.restore();
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取水印图
     *
     * @return
     */
    public Bitmap getBitmap() {
        int childCount = getChildCount();
        if (childCount > 0) {
            Bitmap bitmap;
            // At 0 and 180 degrees the bitmap matches the view. At other angles width and height
            // are swapped. Example: a 600x400 view at 90 degrees gives a 400x600 bitmap.
            if (getRotation() == 0 || getRotation() == 180) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(getHeight(), getWidth(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            try {
                drawCanvas(canvas);
                return bitmap;
            } catch (Exception ignored) {
            }
        }
        // Returns null when there are no watermark children.
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keep the manager from holding a
        // detached view.
        RotationManager.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RotationManager.getInstance().unregister(this);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the parent's size as the unrotated reference; the parent must be a ViewGroup for
        // this cast.
        final ViewGroup viewGroup = (ViewGroup) getParent();
        width = viewGroup.getWidth();
        height = viewGroup.getHeight();
    }

    /**
     * 对该组件旋转角度
     *
     * @param degrees
     */
    public void rotation(float degrees) {
        // Before the first size change both stored sizes are 0, so only the angle changes and the
        // layout params stay as they are.
        setRotation(degrees, width, height);
    }


    /**
     * Stores the unrotated size, then applies the swap for the current angle. Example: 1080x1440
     * at rotation 90 gives params 1440x1080.
     */
    public void setLayoutParams(int width, int height) {
        this.width = width;
        this.height = height;
        float rotation = getRotation();
        ViewGroup.LayoutParams params = getLayoutParams();

        if (rotation == 0 || rotation == 180) {
            params.width = width;
            params.height = height;
        } else {
            params.width = height;
            params.height = width;
        }

        setLayoutParams(params);
    }

    /**
     * 设置组件旋转角度
     *
     * @param degrees
     * @param viewWidth
     * @param viewHeight
     */
    public void setRotation(float degrees, int viewWidth, int viewHeight) {
        setRotation(degrees);
        // Non-positive sizes skip the resize, and only the rotation is applied.
        if (viewWidth > 0 && viewHeight > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();

            // Exact float comparison: any angle other than 0 or 180, such as 45, is sized like 90.
            if (degrees == 0 || degrees == 180) {
                params.width = viewWidth;
                params.height = viewHeight;
            } else {
                params.width = viewHeight;
                params.height = viewWidth;
            }
            setLayoutParams(params);
        }

    }
}
