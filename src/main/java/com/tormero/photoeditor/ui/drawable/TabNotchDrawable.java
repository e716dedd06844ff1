/*
 * Paints a tab shape in one solid colour: a rounded rectangle filling the bounds below a strip
 * notchHeight tall, with a small triangle rising into that strip. The triangle sits notchMargin in
 * from the right edge, or from the left when RtlUtils reports right-to-left layout. Alpha and
 * colour filter go to the single paint, so they affect both shapes.
 */
package com.tormero.photoeditor.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.utils.RtlUtils;

public class TabNotchDrawable extends Drawable {
    private Paint paint;
    private Path path;
    // 有缺陷的 上边
    private int notchHeight;
    private int notchWidth;
    private int notchMargin;
    // 有圆角的 下边
    private int cornerRadius;

    public TabNotchDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFF24A);
        path = new Path();

        // Sizes are fixed in dp and converted once here, so the notch keeps its size whatever the
        // bounds are.
        cornerRadius = DensityUtils.dp2px(context, 5);
        notchHeight = DensityUtils.dp2px(context, 8);
        notchWidth = DensityUtils.dp2px(context, 16);

        notchMargin = DensityUtils.dp2px(context, 40);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        if (RtlUtils.isRtl()) {
            path.moveTo(notchMargin, notchHeight);
            path.lineTo(notchMargin + notchWidth, notchHeight);
            path.lineTo(notchMargin + notchHeight, 0);
        } else {
            // In px terms, with width 200, margin 40, notch width 16 and height 8, the base runs
            // from x 160 to 144 at y 8 and the tip sits at x 152, y 0.
            path.moveTo(getBounds().width() - notchMargin, notchHeight);
            path.lineTo(getBounds().width() - notchMargin - notchWidth, notchHeight);
            path.lineTo(getBounds().width() - notchMargin - notchHeight, 0);
        }
        /// 上边
        path.close();
        canvas.drawPath(path, paint);
        /// 下边
        RectF rectF = new RectF();
        rectF.set(0, notchHeight, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
