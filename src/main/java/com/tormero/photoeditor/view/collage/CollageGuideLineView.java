/*
 * Draws guide marks over a bound CollageView using only that view's state. While it is adjusting,
 * every layout shape's path is outlined with a dashed stroke. While the current layout is moved,
 * short markers appear at the center lines of its bounds for each alignment it reports. While it
 * is zoomed and rotation-aligned, a dashed cross runs from the center to each edge. This view
 * never invalidates itself, so each refresh depends on callers.
 */
package com.tormero.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

/**
 * 布局的辅助线
 */
public class CollageGuideLineView extends View {
    /**
     * Dashed 2dp stroke in the theme color; the dash pattern (10 on, 5 off) is in raw pixels, not
     * dp.
     */
    private Paint linePaint;
    private Drawable lineV,lineH;
    /**
     * Length of each move marker, 50dp in pixels.
     */
    private int lineLength;
    /**
     * Stays null until bindCollageView is called; until then onDraw draws nothing.
     */
    private CollageView collageView;
    public CollageGuideLineView(Context context) {
        this(context,null);
    }

    public CollageGuideLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollageGuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineLength= DensityUtils.dp2px(context,50);
        linePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.theme_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(context,2));
        linePaint.setPathEffect(new DashPathEffect(new float[]{10,5},0));
        lineV= ContextCompat.getDrawable(context, AppResources.DrawableRes.guide_line_vertical);
        lineH=ContextCompat.getDrawable(context, AppResources.DrawableRes.guide_line_horizontal);
        // A LightingColorFilter with the theme color as multiplier and 0 added multiplies each
        // channel, so white pixels become the theme color and black pixels stay black.
        lineV.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.theme_color),0));
        lineH.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.theme_color),0));
    }

    public void bindCollageView(CollageView collageView){
        this.collageView=collageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(collageView==null){
            return;
        }
        // All shape outlines are drawn whenever adjusting, even when there is no current layout.
        if(collageView.isAdjusting()){
            for(CollageShape shape:collageView.getCollageLayouts()){
                canvas.drawPath(shape.getPath(),linePaint);
            }
        }

        // With no current layout, only the outlines above are drawn.
        if(collageView.getCurrentLayout()==null){
            return;
        }
        CollageShape currentLayout=collageView.getCurrentLayout();

        //移动的辅助线
        if(collageView.getAction()==CollageAction.MOVE){
            // Draws two 10px-wide strips of lineLength on the bounds' horizontal center, one going
            // down from the top edge and one going up to the bottom; for example, left 100 and
            // right 300 put the strips at x 195 to 205.
            if(currentLayout.isHorizontallyAligned()){
                lineV.setBounds((int)currentLayout.getBounds().centerX()-5,(int)currentLayout.getBounds().top, (int)currentLayout.getBounds().centerX()+5,(int)currentLayout.getBounds().top+lineLength);
                lineV.draw(canvas);
                lineV.setBounds((int)currentLayout.getBounds().centerX()-5,(int)currentLayout.getBounds().bottom-lineLength, (int)currentLayout.getBounds().centerX()+5,(int)currentLayout.getBounds().bottom);
                lineV.draw(canvas);
            }
            // The same idea turned sideways: strips on the vertical center line, going inward from
            // the left and right edges.
            if(currentLayout.isVerticallyAligned()){
                lineH.setBounds((int)currentLayout.getBounds().left,(int)currentLayout.getBounds().centerY()-5, (int)currentLayout.getBounds().left+lineLength,(int)currentLayout.getBounds().centerY()+5);
                lineH.draw(canvas);
                lineH.setBounds((int)currentLayout.getBounds().right-lineLength,(int)currentLayout.getBounds().centerY()-5, (int)currentLayout.getBounds().right,(int)currentLayout.getBounds().centerY()+5);
                lineH.draw(canvas);
            }
        }

        //缩放的辅助线
        if(collageView.getAction()==CollageAction.ZOOM){
            // Four dashed segments from the center to the midpoint of each edge, drawn only while
            // zooming.
            if(currentLayout.isRotationAligned()){
                canvas.drawLine(currentLayout.getBounds().centerX(),currentLayout.getBounds().centerY(),currentLayout.getBounds().left,currentLayout.getBounds().centerY(),linePaint);
                canvas.drawLine(currentLayout.getBounds().centerX(),currentLayout.getBounds().centerY(),currentLayout.getBounds().centerX(),currentLayout.getBounds().top,linePaint);
                canvas.drawLine(currentLayout.getBounds().centerX(),currentLayout.getBounds().centerY(),currentLayout.getBounds().right,currentLayout.getBounds().centerY(),linePaint);
                canvas.drawLine(currentLayout.getBounds().centerX(),currentLayout.getBounds().centerY(),currentLayout.getBounds().centerX(),currentLayout.getBounds().bottom,linePaint);
            }
        }
    }

}
