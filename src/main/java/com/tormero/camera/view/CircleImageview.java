/*
 * Shows the image clipped to a circle with a thin translucent ring around it. onSizeChanged builds
 * an even-odd path from a circle and the view's bounding rectangle, so only the corners outside
 * the circle are filled. draw paints the image into an offscreen layer, erases those corners with
 * a DST_OUT paint, restores the layer and then strokes the ring. The path is empty until
 * onSizeChanged has run.
 */
package com.tormero.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片
 */
public class CircleImageview extends AppCompatImageView {
    // 绘制圆用的paint 和 混合模式的paint
    private Paint circlePaint,paint;

    // 剪切区域路径
    private Path path;


    public CircleImageview(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }


    private void init(){
        //去锯齿
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);// 遮罩的颜色
        paint.setAntiAlias(true);

        // paint是盖在头像上的东西
        // 通过 PorterDuff.Mode.DST_OUT模式。达到圆形的目的
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // path
        path = new Path();
        // 填充上面绘制的路径
        // 反转重叠区域
        path.setFillType(Path.FillType.EVEN_ODD);



        // 绘制边框的元素
        // 抗锯齿画笔


        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG );
        //让这个画笔带上透明度
        circlePaint.setColor(0x33000000); //alpha  0x33
        circlePaint.setStrokeWidth(2f);
        circlePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    public void draw(Canvas canvas) {
        // Sav Layer【保存图层】
        int count = canvas.saveLayer(null,null,Canvas.ALL_SAVE_FLAG);
        // The image goes into the layer first, so the DST_OUT pass erases only the image's pixels
        // and not whatever lies under the view.
        super.draw(canvas);
        // 通过 PorterDuff.Mode.DST_OUT模式。达到圆形的目的
        //将 结果和graphics的目标（dst）进行运算，显然和source运算后，经过PorterDuff.Mode.DST_OUT运算之后，两者重合的覆盖的部分不显示。所以周边显示，中间不显示
        canvas.drawPath(path,paint);
        // 恢复图层
        canvas.restoreToCount(count);
        // Left plus right padding is used as an inset from the radius. The extra 1 px keeps the 2
        // px stroke inside the view. Example: width 100 with no padding gives radius 49.
        int strokeWidth = getPaddingLeft() + getPaddingRight();
        canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2-1-strokeWidth,circlePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the same padding inset as the ring in draw. The radius comes from w alone, so the
        // circle fits only when the view is square.
        int strokeWidth = getPaddingLeft() + getPaddingRight();
        // Cleared first so that repeated size changes do not stack shapes into the path.
        path.reset();
        // 大圈的路径
        path.addCircle(w/2f,h/2f,w/2f -strokeWidth, Path.Direction.CCW);
        // 外矩形
        path.addRect(0,0,w,h, Path.Direction.CCW);


    }
}
