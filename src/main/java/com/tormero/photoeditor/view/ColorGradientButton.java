/*
 * Draws a square swatch that previews a gradient through one GradientDrawable. Every setter stores
 * its value and calls setDrawable, which pushes the type, orientation, colors, center, corner
 * radius and bounds into the drawable. onSizeChanged calls it again because the radius and bounds
 * depend on the width. onDraw only draws the drawable.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.utils.GradientDrawables;

public class ColorGradientButton extends View {
	
	private final GradientDrawable drawable;
	private int colors[];
	private int radius;
	private int shape = 0;
	private int orientation;
	/**
	 * Starts at 0, which GradientDrawable treats as a linear gradient.
	 */
	private int gradientType;
	
	public ColorGradientButton(Context context) {
		this(context, null);
	}

	public ColorGradientButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorGradientButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		drawable = new GradientDrawable();
		
		drawable.setShape(GradientDrawable.RECTANGLE);
		
		radius = DensityUtils.dp2px(getContext(), 4);
		
		colors = new int[]{Color.WHITE, Color.BLACK};
		
		setDrawable();
	}
	
	
	private void setDrawable() {
		drawable.setGradientType(gradientType);
		drawable.setOrientation(GradientDrawables.toOrientation(orientation));
		drawable.setColors(colors);
		// Radial gradients are centered at the bottom middle with a radius of the full width. The
		// other types are centered in the middle.
		if (gradientType == GradientDrawable.RADIAL_GRADIENT) {
			drawable.setGradientCenter(0.5f, 1.0f);
			drawable.setGradientRadius(getWidth());
		} else {
			drawable.setGradientCenter(0.5f, 0.5f);
		}
		// Shape 1 rounds the corners by half the width, which makes a circle on the square from
		// onMeasure: a width of 100 gives a corner radius of 50.
		if(shape == 1) {
			drawable.setCornerRadius((int) (getWidth() / 2.0f));
		} else {
			drawable.setCornerRadius(radius);
		}
		// Before layout the width is 0, so the bounds and width-based radii stay empty until
		// onSizeChanged runs setDrawable again.
		drawable.setBounds(0, 0, getWidth(), getHeight());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		final int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
		super.onMeasure(MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setDrawable();
	}
	
	public void setColors(int[] colors) {
		this.colors = colors;
		setDrawable();
		invalidate();
	}
	
	public void setGradientType(int gradientType) {
		this.gradientType = gradientType;
		setDrawable();
		invalidate();
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		setDrawable();
		invalidate();
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
		setDrawable();
		invalidate();
	}

	public void setShape(int shape) {
		this.shape = shape;
		setDrawable();
		invalidate();
	}

}
