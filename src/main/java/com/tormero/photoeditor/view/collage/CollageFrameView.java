/*
 * Paints a decorative frame over the whole view from the Frame given to setFrame. A frame with a
 * nonzero color becomes a 24dp rectangular stroke drawn by a reused GradientDrawable. Any other
 * frame is drawn from a drawable loaded by FrameHelper, laid out at the frame's own size and
 * scaled to the view. With no frame, nothing is drawn.
 */
package com.tormero.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;

public class CollageFrameView extends View {

    /**
     * Reused for color frames; its stroke and bounds are reset on every draw.
     */
    private GradientDrawable colorFrameDrawable = new GradientDrawable();
    private FrameBean.Frame frame;

    public CollageFrameView(Context context) {
        this(context,null);
    }

    public CollageFrameView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public CollageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorFrameDrawable.setShape(GradientDrawable.RECTANGLE);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(frame == null){
            return;
        }
        // A color of 0 selects the drawable path instead of the stroke.
        if(frame.getColor()!=0){
           colorFrameDrawable.setStroke(DensityUtils.dp2px(getContext(),24),frame.getColor());
           colorFrameDrawable.setBounds(0,0,getWidth(),getHeight());
           colorFrameDrawable.draw(canvas);
        }else {
            // Loaded on every draw; if it is null, nothing is drawn.
            Drawable drawable= FrameHelper.loadFrameDrawable(getContext(),frame);
            if(drawable==null){
                return;
            }
            int[] size=FrameHelper.getFrameSize(getContext(),frame);
            float scale=1.0f;
            // Compares aspect ratios, then matches the dimension that makes the drawable's bounds
            // keep the view's shape at the frame's resolution. For example, a 1000x500 view with
            // an 800x800 frame gives scale 800/500 = 1.6, bounds 1600x800, and after the 1/1.6
            // canvas scale it covers 1000x500.
            if(getWidth()/(float)getHeight() >size[0]/(float)size[1]){
                //高适配
                scale = size[1]/ (float)getHeight();
            }else {
                //宽适配
                scale = size[0]/(float)getWidth();
            }
            // Adding 0.5f before the int cast rounds to the nearest pixel.
            drawable.setBounds(0,0,(int)(getWidth()*scale+0.5f),(int)(getHeight()*scale+0.5f));
            // The save/restore pair keeps the shrink from affecting anything drawn after it.
            canvas.save();
            canvas.scale(1/scale,1/scale);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        invalidate();
    }
}
