/*
 * Draws a square color swatch clipped to a rounded rectangle or a circle, with one of four looks
 * chosen by a style code: a none icon, a picker icon, a checkerboard, or a plain color. onMeasure
 * forces a square. onSizeChanged builds the outline path and the icon bounds, and onDraw fills
 * that path. Setters store state and redraw. setColor also retints the picker icon, but only while
 * style is 1.
 */
package com.tormero.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;

public class ColorButton extends View {

	/**
	 * 0 gives a rounded rectangle with corners of radius. Any other value gives a circle sized
	 * from the width.
	 */
	private int shape = 0;
	private int radius;
	private final int colorSpace;
	private int color;
	private boolean isPickerColor;
	private final Path regionPath = new Path();
	private final Paint paint;
	
	/**
	 * 0 shows the none icon, 1 the picker icon and 2 a checkerboard. Any other value, including
	 * the default 3, shows a solid fill of color.
	 */
	private int style = 3;
	private final Drawable noneDrawable;
	private final Drawable pickerDrawable;
	private final Pair<Integer, Integer> colorPair = new Pair<>(-1, -2565928);
	
	public ColorButton(Context context) {
		this(context, null);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		radius = DensityUtils.dp2px(context, 4);
		colorSpace = DensityUtils.dp2px(context, 4);
		
		noneDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.noneIcon);
		noneDrawable.setColorFilter(new LightingColorFilter(1, ContextCompat.getColor(getContext(), AppResources.ColorRes.filterColor)));
		
		pickerDrawable = ContextCompat.getDrawable(context, AppResources.DrawableRes.pickerIcon);
		
		// Starts as white with style 3, so the picker icon gets no tint here.
		setColor(Color.WHITE, false);
	}

	private void setShapeRegionPath() {
		// The path is inset by half a dp on every side, so the 1 dp border drawn around a white
		// swatch stays inside the bounds.
		final int strokeWidth = DensityUtils.dp2px(getContext(), 0.5f);
		if (shape == 0) { // 矩形
			final RectF region = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
			regionPath.reset();
			regionPath.addRoundRect(region, radius, radius, Path.Direction.CCW);
		} else { // 圆
			regionPath.reset();
			regionPath.addCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() / 2f) - strokeWidth, Path.Direction.CCW);
		}
	}
	
	public int getColor() {
		return color;
	}
	
	public boolean isPickerColor() {
		return isPickerColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (style == 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.strokeColor));
			canvas.drawPath(regionPath, paint);
			
			noneDrawable.draw(canvas);
		} else if (style == 1) {
			paint.setStyle(Paint.Style.FILL);
			// The picker background shows the picked color only when the color came from the
			// picker.
			paint.setColor(isPickerColor ? color : ContextCompat.getColor(getContext(), AppResources.ColorRes.strokeColor));
			canvas.drawPath(regionPath, paint);
			
			pickerDrawable.draw(canvas);
		} else if (style == 2) {
			paint.setStyle(Paint.Style.FILL);
			
			// checkerboard pattern
			canvas.save();
			canvas.clipPath(regionPath);
			for (int i = 0; i < getWidth(); i += colorSpace) {
				for (int j = 0; j < getHeight(); j += colorSpace) {
					// Cells start at multiples of colorSpace, so the test alternates by cell
					// parity. With colorSpace 8, cells (0,0) and (8,8) take the first color and
					// (8,0) the second. save and restore keep the clip to this pass.
					paint.setColor(((i + j) % (colorSpace * 2) == 0 ? colorPair.first : colorPair.second));
					canvas.drawRect(i, j, i + colorSpace, j + colorSpace, paint);
				}
			}
			canvas.restore();
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(regionPath, paint);
			
			// A white swatch also gets a stroke-color border so that its edge is drawn.
			if (color == Color.WHITE) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1));
				paint.setColor(ContextCompat.getColor(getContext(), AppResources.ColorRes.strokeColor));
				canvas.drawPath(regionPath, paint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// Takes the smaller default size and remeasures with it as an exact size, so a 120×80 slot
		// yields 80×80.
		final int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
		super.onMeasure(MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setShapeRegionPath();
		
		// Icons are inset by a quarter of the width on each side, which makes them half the swatch
		// size: a width of 80 gives bounds from 20 to 60.
		int dx = w / 4;
		noneDrawable.setBounds(dx, dx, w - dx, h - dx);
		pickerDrawable.setBounds(dx, dx, w - dx, h - dx);
	}
	
	public void setColor(int color, boolean isPickerColor) {
		this.color = color;
		this.isPickerColor = isPickerColor;
		if (style == 1) {
			// A multiply value of 1 nearly clears the icon's channels, so the icon takes the added
			// color. That is black on a picked color with luminance of at least 0.5, white on a
			// darker one, or the filter color when the color was not picked. Because this runs
			// only when style is 1, setStyle(1) must come before setColor for the tint to match.
			pickerDrawable.setColorFilter(new LightingColorFilter(1, isPickerColor 
					? (ColorUtils.calculateLuminance(color) >= 0.5 ? Color.BLACK : Color.WHITE) 
					: ContextCompat.getColor(getContext(), AppResources.ColorRes.filterColor)));
		}
		invalidate();
	}
	
	public void setRectangleRadius(int radius) {
		this.radius = radius;
		setShapeRegionPath();
		invalidate();
	}

	public void setShape(int shape) {
		this.shape = shape;
		setShapeRegionPath();
		invalidate();
	}
	
	public void setStyle(int style) {
		this.style = style;
		invalidate();
	}
}
