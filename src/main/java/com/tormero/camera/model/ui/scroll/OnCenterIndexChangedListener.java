/*
 * Callback receiving the child index chosen for the layout's center.
 */
package com.tormero.camera.model.ui.scroll;

public interface OnCenterIndexChangedListener {
	public void onCenterIndexChanged(int index, boolean byTouch);
}
