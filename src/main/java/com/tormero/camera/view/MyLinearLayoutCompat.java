/*
 * A vertical linear layout that draws its own horizontal dividers, with an extra end-side inset
 * read from a styled attribute. It draws no middle divider before a child that carries a tag.
 * onDraw calls drawDividersVertical, which asks the overridden hasDividerBeforeChildAt about each
 * visible child and about the position after the last child. drawHorizontalDivider then sets the
 * drawable's bounds between the padding edges. Orientation is not checked; dividers are always
 * laid out as horizontal lines.
 */
package com.tormero.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.tormero.base.ResourceIds;

public class MyLinearLayoutCompat extends LinearLayoutCompat {
	/**
	 * Captured once in the constructor and drawn directly; a divider set later through
	 * setDividerDrawable is not seen by this field.
	 */
	private final Drawable dividerDrawable;
	private final int _dividerPaddingRight;

	public MyLinearLayoutCompat(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrIds134);
		// Falls back to the base divider padding when the attribute is absent.
		_dividerPaddingRight = ta.getDimensionPixelSize(0, getDividerPadding());
		ta.recycle();

		dividerDrawable = getDividerDrawable();
	}


	void drawDividersVertical(Canvas canvas) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			if (child != null && child.getVisibility() != View.GONE) {
				if (hasDividerBeforeChildAt(i)) {
					final LinearLayoutCompat.LayoutParams lp =
							(LinearLayoutCompat.LayoutParams) child.getLayoutParams();
					// The divider's bottom lands exactly where the child's top margin begins.
					final int top = child.getTop() - lp.topMargin - dividerDrawable.getIntrinsicHeight();
					drawHorizontalDivider(canvas, top);
				}
			}
		}

		// With no children, getChildAt(-1) returns null and the end divider sits just above the
		// bottom padding. Otherwise it goes just below the last child's bottom margin, even when
		// that child is GONE.
		if (hasDividerBeforeChildAt(count)) {
			final View child = getChildAt(count - 1);
			int bottom = 0;
			if (child == null) {
				bottom = getHeight() - getPaddingBottom() - dividerDrawable.getIntrinsicHeight();
			} else {
				final LinearLayoutCompat.LayoutParams lp =
						(LinearLayoutCompat.LayoutParams) child.getLayoutParams();
				bottom = child.getBottom() + lp.bottomMargin;
			}
			drawHorizontalDivider(canvas, bottom);
		}
	}

	void drawHorizontalDivider(Canvas canvas, int top) {
		// In RTL the custom inset is added to the left bound and the base divider padding is not
		// used. In LTR the base padding insets the left bound and the custom inset the right
		// bound. Example LTR: width 400, no padding, divider padding 16, custom 24 gives bounds
		// 16..376.
		if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
			 // margin
			dividerDrawable.setBounds(getPaddingStart() + _dividerPaddingRight,
					top, getWidth() - getPaddingEnd(), top + dividerDrawable.getIntrinsicHeight());
		} else {
			dividerDrawable.setBounds(getPaddingStart() + getDividerPadding(),
					top, getWidth() - getPaddingEnd() - _dividerPaddingRight, top + dividerDrawable.getIntrinsicHeight());
		}
		dividerDrawable.draw(canvas);
	}

	@Override
	protected boolean hasDividerBeforeChildAt(int childIndex) {
		// Index 0 and index childCount map to the beginning and end flags. Any other index needs
		// the middle flag, and a child that is GONE or has any tag gets no divider.
		if (childIndex == 0) {
			return (getShowDividers() & SHOW_DIVIDER_BEGINNING) != 0;
		} else if (childIndex == getChildCount()) {
			return (getShowDividers() & SHOW_DIVIDER_END) != 0;
		} else if ((getShowDividers() & SHOW_DIVIDER_MIDDLE) != 0) {
			// 带 tag 的子 View 前不绘制分割线
			final View child = getChildAt(childIndex);
			return child != null && child.getVisibility() != View.GONE && child.getTag() == null;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (dividerDrawable == null) {
			return;
		}
		drawDividersVertical(canvas);
	}
}
