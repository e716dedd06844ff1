/*
 * Draws a frame over the whole view: a solid border stroked with the frame's colour, or a frame
 * drawable loaded through FrameHelper and scaled to the view; nothing is drawn while frame is
 * null.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;

public class FreestyleFrameView extends View {
    private FrameBean.Frame frame;
    private GradientDrawable colorFrameDrawable = new GradientDrawable();

    public FreestyleFrameView(Context context) {
        this(context, null);
    }

    public FreestyleFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreestyleFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        colorFrameDrawable.setShape(GradientDrawable.RECTANGLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            // A colour of 0 selects the drawable branch.
            if (frame.getColor() != 0) {
                colorFrameDrawable.setStroke(DensityUtils.dp2px(getContext(), 24), frame.getColor());
                colorFrameDrawable.setBounds(0, 0, getWidth(), getHeight());
                colorFrameDrawable.draw(canvas);
            } else {
                Drawable drawable = FrameHelper.loadFrameDrawable(getContext(), frame);
                if (drawable == null) {
                    // If no drawable can be loaded, nothing is drawn.
                    return;
                }
                int[] size = FrameHelper.getFrameSize(getContext(), frame);
                float ratio = 1f;
                // The drawable is laid out at view size times ratio and drawn on a canvas scaled
                // by 1 / ratio; for a 1000x1000 frame in a 500x400 view, 1.25 > 1 gives ratio 2.5
                // and bounds of 1250x1000, drawn at 0.4 to fill 500x400.
                if ((float) getWidth() / getHeight() > (float) size[0] / size[1]) {
                    ratio = size[1] / (float) getHeight();
                } else {
                    ratio = size[0] / (float) getWidth();
                }
                drawable.setBounds(0, 0, (int) (getWidth() * ratio + 0.5F), (int) (getHeight() * ratio + 0.5F));
                canvas.save();
                canvas.scale(1 / ratio, 1 / ratio);
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // Redraws at once, with the new frame or none.
        invalidate();
    }
}
