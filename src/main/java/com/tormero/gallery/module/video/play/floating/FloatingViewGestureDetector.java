/*
 * Turns raw touches on a floating window into drag offsets and clicks for an
 * OnFloatingTouchListener. A down event records the start point and clears the moved flag. A move
 * past the threshold reports its offset from the last reported point. An up event counts as a
 * click only if no such move happened during the gesture.
 */
package com.tormero.gallery.module.video.play.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lb.library.DebugFlags;

/**
 * 悬浮窗移动效果的 View.OnTouchListener
 *
 */
public class FloatingViewGestureDetector implements View.OnTouchListener {
	private float mLastX;
	private float mLastY;
	/**
	 * Set on the first down to the larger of 5 px and the system touch slop; 0 means it has not
	 * been computed yet.
	 */
	private float mMinDistance;
	private final OnFloatingTouchListener mOnFloatingTouchListener;

	private boolean mMoved;

	public interface OnFloatingTouchListener {
		void onTouchDown();
		void onTouchUp();
		void onClick(View v);
		void onMove(View v, int x, int y);
	}

	public FloatingViewGestureDetector(OnFloatingTouchListener onFloatingTouchListener) {
		mOnFloatingTouchListener = onFloatingTouchListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mOnFloatingTouchListener.onTouchDown();
				mLastX = event.getRawX();
				mLastY = event.getRawY();
				if (mMinDistance == 0) {
					ViewConfiguration configuration = ViewConfiguration.get(v.getContext());
					int touchSlop = configuration.getScaledTouchSlop();
					if (DebugFlags.DEBUG) {
						Log.e("VideoFloatingSize", "touchSlop:" + touchSlop);
					}
					mMinDistance = Math.max(5, touchSlop);
				}
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float tempX = event.getRawX();
				float tempY = event.getRawY();
				float dx = tempX - mLastX;
				float dy = tempY - mLastY;
				// mLastX and mLastY change only when the threshold is passed, so small steps add
				// up: with a threshold of 8 and positions 3, 6 and then 9 px from the start, one
				// onMove of 9 is reported.
				if (Math.abs(dx) >= mMinDistance || Math.abs(dy) >= mMinDistance) {
					int offsetX = (int) (tempX - mLastX);
					int offsetY = (int) (tempY - mLastY);
					mLastX = tempX;
					mLastY = tempY;
					if (!mMoved) {
						mMoved = true;
					}

					mOnFloatingTouchListener.onMove(v, offsetX, offsetY);
				}
				break;
			case MotionEvent.ACTION_UP:
				mOnFloatingTouchListener.onTouchUp();
				if (!mMoved) {
					mOnFloatingTouchListener.onClick(v);
				}
				break;
		}
		// Consumes every event so the view keeps getting the rest of the gesture.
		return true;
	}

}
