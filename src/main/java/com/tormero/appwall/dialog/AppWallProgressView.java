/*
 * Draws two circles side by side that pulse in opposite phase. A Runnable moves a shared grey
 * level up and down every 30 ms and invalidates, and onDraw derives each circle's shade and radius
 * from it. The Runnable is posted on attach and removed on detach, so it runs only while the view
 * is on a window. onSizeChanged places both centres around the view's middle.
 */
package com.tormero.appwall.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 动画的view
 * 
 */
public class AppWallProgressView extends View {
	private final static int STEP = 8;

	private PointF leftPoint;
	private PointF rightPoint;
	private float radius;
	private Paint paint;
	private int rgb = 55;
	private boolean isReverse = false;
	/**
	 * Starting at 55 and stepping by 8, rgb rises 55, 63, … 207, where it passes 200 and reverses,
	 * then falls to 47, where it passes below 55 and rises again, so it stays within 47..207 and
	 * Color.rgb always gets a valid channel.
	 */
	private Runnable anim = new Runnable() {
		public void run() {
			if (isReverse) {
				rgb -= STEP;
				if (rgb < 55) {
					isReverse = false;
				}
			} else {
				rgb += STEP;
				if (rgb > 200) {
					isReverse = true;
				}
			}
			invalidate();
			postDelayed(this, 30);
		}
	};

	public AppWallProgressView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		setupData();
	}

	public AppWallProgressView(Context context, AttributeSet attr) {
		super(context, attr);
		setupData();
	}

	public AppWallProgressView(Context context) {
		super(context);
		setupData();
	}

	private void setupData() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		leftPoint = new PointF();
		rightPoint = new PointF();
		// Base radius is 10dp converted to pixels for the current display.
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
	}

	@Override
	protected void onAttachedToWindow() {
		post(anim);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(anim);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.rgb(rgb, rgb, rgb));
		// Left radius is radius/2·(1 + rgb/255): about 0.59·radius at rgb 47 and 0.91·radius at
		// 207. The right circle uses 2 − rgb/255 and the inverted grey, so one grows and darkens
		// as the other shrinks.
		canvas.drawCircle(leftPoint.x, leftPoint.y, radius / 2 * ((rgb / 255f) + 1f), paint);

		paint.setColor(Color.rgb(255 - rgb, 255 - rgb, 255 - rgb));
		canvas.drawCircle(rightPoint.x, rightPoint.y, radius / 2 * (2f - rgb / 255f), paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Centres sit 1.2·radius either side of the middle, 2.4·radius apart, more than the
		// largest combined radii of about 1.5·radius, so the circles never overlap.
		leftPoint.x = w / 2 - radius * 1.2f;
		leftPoint.y = h / 2;
		rightPoint.x = w / 2 + radius * 1.2f;
		rightPoint.y = h / 2;
	}
}
