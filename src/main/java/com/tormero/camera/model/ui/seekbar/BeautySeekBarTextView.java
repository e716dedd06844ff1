/*
 * Draws an optional single line of shadowed text, horizontally centered on the x given to setText
 * plus a fixed x offset, at a height set by the y offset. Only setText triggers a redraw, so
 * color, size and offsets should be set before it.
 */
package com.tormero.camera.model.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.lb.library.DensityUtils;

public class BeautySeekBarTextView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTextOffsetX;
	private float mTextOffsetY;
	private String mText;
	private float mTextPositionX;

	public BeautySeekBarTextView(Context context) {
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTypeface(Typeface.create("sans-serif-medium", 0));
		mPaint.setShadowLayer(1, 0, 0, 0x90000000);
	}

	public int getTextHeight() {
		// Text height plus 4 dp of spacing.
		return DensityUtils.getTextHeight(mPaint) + DensityUtils.dp2px(getContext(), 4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mText != null) {
			// Starts half a text height above the y offset; DensityUtils.getTextBaseline then
			// gives the y passed to drawText, which draws from a baseline.
			float y = mTextOffsetY - DensityUtils.getTextHeight(mPaint) / 2f;
			y = DensityUtils.getTextBaseline(mPaint, y);
			canvas.drawText(mText, mTextOffsetX + mTextPositionX, y, mPaint);
		}
	}

	public void setText(String text, float textCenterX) {
		mText = text;
		mTextPositionX = textCenterX;
		postInvalidate();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
	}

	public void setTextOffsetX(float offsetX) {
		mTextOffsetX = offsetX;
	}

	public void setTextOffsetY(float offsetY) {
		mTextOffsetY = offsetY;
	}

	public void setTextSize(float textSize) {
		mPaint.setTextSize(textSize);
	}
}
