/*
 * Linear interpolation helpers: lerp maps a fraction from 0 to 1 onto min to max, e.g. lerp(10,
 * 20, 0.5f) gives 15, and inverseLerp maps back; lerpInt truncates toward zero.
 */
package com.lb.library.progress;

public class InterpolationUtils {

	public static int lerpInt(int min, int max, float source) {
		return (int) (min + source * (max - min));
	}

	public static float inverseLerp(float min, float max, float source) {
		return (source - min) / (max - min);
	}
	
	public static float lerp(float min, float max, float source) {
		return min + source * (max - min);
	}

}
