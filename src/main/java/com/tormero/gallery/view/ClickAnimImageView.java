/*
 * An image view that plays a fade-in on demand, from 40% to full opacity over 300 ms with linear
 * timing, reusing one AlphaAnimation that every constructor builds.
 */
package com.tormero.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class ClickAnimImageView extends AppCompatImageView {

	private AlphaAnimation mAlphaAnimation;

	public ClickAnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaddingValue();
	}

	public ClickAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaddingValue();
	}

	public ClickAnimImageView(Context context) {
		super(context);
		initPaddingValue();
	}

	private void initPaddingValue(){
		mAlphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		mAlphaAnimation.setDuration(300);
		mAlphaAnimation.setInterpolator(new LinearInterpolator());
	}

	public void startAlpha(){
		// Clearing first restarts the fade from 0.4 on each call, even in the middle of a running
		// fade.
		clearAnimation();
		startAnimation(mAlphaAnimation);
	}

}
