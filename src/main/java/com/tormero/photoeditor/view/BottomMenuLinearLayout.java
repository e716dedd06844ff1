/*
 * A linear layout that paints a 1 dp line in the app line color along its top edge. The line is
 * drawn in dispatchDraw before the children, so any child covering the top edge draws over it.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class BottomMenuLinearLayout extends LinearLayout {
	
	private Paint paint;

	public BottomMenuLinearLayout(Context context) {
		super(context);
		init();
	}
	
	public BottomMenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BottomMenuLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Each constructor calls super directly rather than chaining, so each one must call init to
	 * create the paint before the first draw.
	 */
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
		paint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.lineColor));
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		super.dispatchDraw(canvas);
	}

}
