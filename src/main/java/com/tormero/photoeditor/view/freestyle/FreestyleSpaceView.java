/*
 * Shrinks a bound FrameLayout so that it fits this view's height whenever this view's size
 * actually changes, setting both scales to this height divided by the bound view's height, or back
 * to 1 if the bound view is not taller. Nothing happens before bindView is called or while the
 * bound view has no size yet.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自身大小变化时按高度缩放绑定的父布局
 */
public class FreestyleSpaceView extends FrameLayout {
	private FrameLayout freestyleParentView;

	public FreestyleSpaceView(Context context) {
		super(context);
	}

	public FreestyleSpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FreestyleSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void bindView(FrameLayout freestyleParentView) {
		this.freestyleParentView = freestyleParentView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (freestyleParentView == null) {
			return;
		}
		if (w != oldw || h != oldh) {
			if (freestyleParentView.getWidth() == 0 || freestyleParentView.getHeight() == 0) {
				return;
			}
			float ratio = 1;
			if (freestyleParentView.getHeight() > h) {
				// For example, a bound view 1200px tall inside a new height of 900 gets 0.75 on
				// both axes, which keeps its aspect ratio.
				ratio = h / (float) freestyleParentView.getHeight();
			}
			freestyleParentView.setScaleX(ratio);
			freestyleParentView.setScaleY(ratio);
		}
	}
}
