/*
 * Pairs a child view with its left and right edges in content coordinates; getCenter uses integer
 * division, so edges 0 and 101 give 50.
 */
package com.tormero.camera.model.ui.scroll;

import android.view.View;

public class ChildHolder {
	private View view;
	private int left;
	private int right;

	public ChildHolder(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getLeft() {
		return left;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getRight() {
		return right;
	}
	
	public int getCenter() {
		return (left + right) / 2;
	}
}
