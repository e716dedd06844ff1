/*
 * Maps progress linearly up to 1 at the halfway point, then down to -0.5 at the end.
 */
package com.tormero.adv.dialog;

import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {

	private static final float divider = 1f / 2f;

	@Override
	public float getInterpolation(float input) {
		if (input < divider) {
			return input / divider;
		} else {
			return (input - divider) / divider * -1.5f + 1f;
		}
	}

}
