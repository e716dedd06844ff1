/*
 * Draws alignment hints over a bound FreeStyleView, reading that view's current item and touch
 * action on every draw. While an item is being moved, short theme-colored segments appear at the
 * top and bottom edges when the item reports it is centered horizontally, and at the left and
 * right edges when it is centered vertically. While an item is being zoomed and reports a right
 * angle, dashed lines run from its mapped center out to its edges. bindFreestyleView must be
 * called first; until then, or while there is no current item, onDraw draws nothing.
 */
package com.tormero.photoeditor.view.freestyle;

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
 * 处理拼接效果，自由布局模式当需要对其时候的中心线条
 */
public class FreestyleGuideLineView extends View {
	private Paint linePaint;
	private Drawable lineH;
	private Drawable lineV;
	private int lineLength;
	private FreeStyleView freeStyleView;

	public FreestyleGuideLineView(Context context) {
		this(context, null);
	}

	public FreestyleGuideLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FreestyleGuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Length in pixels of each edge segment drawn for the move hints; it is 50dp converted for
		// this screen's density.
		lineLength = DensityUtils.dp2px(context, 50);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(ContextCompat.getColor(context, AppResources.ColorRes.themeColor));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
		// The dash pattern is 10px drawn and 5px skipped, in raw pixels rather than dp, so dashes
		// look shorter on dense screens.
		linePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

		lineH = ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineHorizontal);
		lineV = ContextCompat.getDrawable(context, AppResources.DrawableRes.guideLineVertical);
		// A lighting filter multiplies each channel of the drawable by the theme color and adds
		// zero, so white pixels take the theme color and black pixels stay black.
		lineH.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.themeColor), 0x000000));
		lineV.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, AppResources.ColorRes.themeColor), 0x000000));
	}

	public void bindFreestyleView(FreeStyleView freeStyleView) {
		this.freeStyleView = freeStyleView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (freeStyleView == null) return;
		if (freeStyleView.getCurrentLayout() == null) return;

		FreestyleItem activeLayout = freeStyleView.getCurrentLayout();
		// The view center is truncated to int; for example a width of 1081 gives cx 540.
		int cx = (int) (getWidth() / 2.f);
		int cy = (int) (getHeight() / 2.f);

		// 移动对齐，水平与垂直
		if (freeStyleView.getAction() == TouchAction.MOVE) {
			if (activeLayout.isCenteredX()) {
				// One drawable instance is drawn twice, so it is re-bounded before each draw:
				// first a 10px-wide strip from the top edge down lineLength, then the same strip
				// ending at the bottom edge.
				lineV.setBounds(cx - 5, 0, cx + 5, lineLength);
				lineV.draw(canvas);
				lineV.setBounds(cx - 5, getHeight() - lineLength, cx + 5, getHeight());
				lineV.draw(canvas);
			}
			if (activeLayout.isCenteredY()) {
				lineH.setBounds(0, cy - 5, lineLength, cy + 5);
				lineH.draw(canvas);
				lineH.setBounds(getWidth() - lineLength, cy - 5, getWidth(), cy + 5);
				lineH.draw(canvas);
			}
		}

		// 放大后对齐，中心到边界之间的辅助线
		if (freeStyleView.getAction() == TouchAction.ZOOM) {
			if (activeLayout.isRightAngle()) {
				// Each line keeps one coordinate of the center, so all four are axis-aligned:
				// horizontal lines end at the x values stored at indices 0 and 6 of the mapped
				// points, and vertical lines end at the y values at indices 1 and 7.
				float[] center = activeLayout.getMappedCenter();
				float[] rectF = activeLayout.getMappedPoints();
				canvas.drawLine(center[0], center[1], rectF[0], center[1], linePaint);
				canvas.drawLine(center[0], center[1], center[0], rectF[1], linePaint);
				canvas.drawLine(center[0], center[1], rectF[6], center[1], linePaint);
				canvas.drawLine(center[0], center[1], center[0], rectF[7], linePaint);
			}
		}
	}
}
