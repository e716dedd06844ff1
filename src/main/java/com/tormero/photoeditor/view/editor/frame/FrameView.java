/*
 * Shows an image and, once the image itself is drawn, paints the selected frame over it. setFrame
 * stores the frame and requests a redraw; onDraw then draws either a solid coloured border or an
 * image frame fetched through FrameHelper, decoding the frame image and its size again on every
 * draw.
 */
package com.tormero.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.entity.FrameBean;

public class FrameView extends AppCompatImageView {

    private FrameBean.Frame frame;
    private GradientDrawable colorFrameDrawable = new GradientDrawable();

    public FrameView(Context context) {
        this(context, null);
    }

    public FrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorFrameDrawable.setShape(GradientDrawable.RECTANGLE);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            // A non-zero colour draws a 24dp rectangular stroke of that colour along the view's
            // edges; a colour of 0 selects the image frame instead.
            if (frame.getColor() != 0) {
                colorFrameDrawable.setStroke(DensityUtils.dp2px(getContext(), 24f), frame.getColor());
                colorFrameDrawable.setBounds(0, 0, getWidth(), getHeight());
                colorFrameDrawable.draw(canvas);
            } else {
                Drawable frameDrawable = FrameHelper.loadFrameDrawable(getContext(), frame);
                if (frameDrawable == null) {
                    return;
                }
                int[] frameSize = FrameHelper.getFrameSize(getContext(), frame);
                // The drawable is laid out in the frame image's own pixel space, and the canvas is
                // then scaled back to view size. For a 1000x500 view and a 600x600 frame, the view
                // is wider, so scale = 600/500 = 1.2 and the bounds are 1200x600; scaling the
                // canvas by 1/1.2 fills 1000x500, keeping the frame's height at native size while
                // stretching its width.
                float scale;
                float frameScale = (float) getWidth() / getHeight();
                float photoScale = (float) frameSize[0] / frameSize[1];
                if (frameScale > photoScale) {
                    scale = frameSize[1] / (float) getHeight();
                } else {
                    scale = frameSize[0] / (float) getWidth();
                }
                frameDrawable.setBounds(0, 0, (int) (getWidth() * scale + 0.5f), (int) (getHeight() * scale + 0.5f));
                canvas.save();
                scale = 1f / scale;
                canvas.scale(scale, scale);
                frameDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        invalidate();
    }
}
