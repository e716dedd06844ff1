/*
 * Horizontal strip of children that snaps one child's center under the middle of the view.
 * update() records each child's content-space left and right edges in a ChildHolder list, and all
 * hit-testing and centering reads those edges. Every scroll goes through one Scroller that
 * computeScroll applies frame by frame. Taps, drags, flings and cancels from onTouchEvent end in
 * setCurrentItem, which scrolls, refreshes the selected state and notifies the listener. A
 * TakenButton must be set and report state 0, or selection changes are ignored.
 */
package com.tormero.camera.model.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.math.MathUtils;

import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.tormero.camera.model.ui.TakenButton;

import java.util.ArrayList;
import java.util.List;

public class AutoCenterLayout extends LinearLayout {
	/**
	 * One holder per child index, in child order, filled and reused by update().
	 */
	private final List<ChildHolder> mChildHolders;
	private Scroller mScroller;

	private int mCurrentItem;
	private OnCenterIndexChangedListener mOnCenterIndexChangedListener;

	private TakenButton mTakeButton;

	private boolean mTouchMoved;
	/**
	 * Scroll position the drag is steering toward, clamped to the centering range on each accepted
	 * move.
	 */
	private float mTouchedScrollX;
	private float mTouchedX;
	/**
	 * Child index under the finger at ACTION_DOWN, or -1/-2 when the down missed every child; the
	 * rest of the gesture is ignored unless it is 0 or more.
	 */
	private int mTouchedItem;
	private VelocityTracker mVelocityTracker;

	private int mTouchSlop;
	private int mMaximumVelocity;
	private int mMinimumVelocity;

	public AutoCenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context, new LinearInterpolator());
		mChildHolders = new ArrayList<ChildHolder>();
		
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	private int findPositionByView(View view) {
		for (int i = 0; i < mChildHolders.size(); i++) {
			ChildHolder holder = mChildHolders.get(i);
			if (view == holder.getView()) {
				return i;
			}
		}
		return -2;
	}

	// Returns -1 for a position before the first child, -2 for one past the last child.
	private int findPositionByX(int x) {
		// Converts the view-relative x into content coordinates so it can be compared with the
		// holders' edges, e.g. scrollX 300 and a touch at 100 tests content x 400.
		x = x + getScrollX();
		for (int i = 0; i < mChildHolders.size(); i++) {
			ChildHolder holder = mChildHolders.get(i);
			if (i == 0 && x < holder.getLeft()) {
				return -1;
			}
			// update() lays edges end to end, so the first child whose right edge reaches x is the
			// hit; a point exactly on a shared edge goes to the left child.
			if (x <= holder.getRight()) {
				return i;
			}
		}
		return -2;
	}

	private int  getMaxScrollX() {
		if (mChildHolders.isEmpty()) {
			return 0;
		}
		ChildHolder holder = mChildHolders.get(mChildHolders.size() - 1);
		// Scroll offset that puts the last child's center at the view's horizontal middle: center
		// minus half width, e.g. width 1000 and center 1500 gives 1000.
		return -(getWidth() / 2 - holder.getCenter());
	}
	
	private int getMinScrollX() {
		if (mChildHolders.isEmpty()) {
			return 0;
		}
		ChildHolder holder = mChildHolders.get(0);
		// Same formula for the first child; it is usually negative, e.g. width 1000 and first
		// center 60 gives -440, which lets the first child reach the middle.
		return -(getWidth() / 2 - holder.getCenter());
	}
	
	private void scrollToCenter(float velocity) {
		// Velocity is in pixels per second; subtracting velocity/20 tests a point ahead of the
		// motion, e.g. a finger moving right at 2000 px/s on a 1000-wide view tests x 400, so an
		// earlier child is chosen.
		int x = (int) (getWidth() / 2 - velocity / 20);
		int position = findPositionByX(x);
		// Points before the first child or past the last one clamp to the nearest end item.
		if (position == -1) {
			position = 0;
		} else if (position == -2) {
			position = mChildHolders.size() - 1;
		}
		setCurrentItem(position, true);
	}
	
	private void scrollToPosition(int position, boolean requestLayout) {
		if (!CollectionUtil.isIndexOutOfBounds(mChildHolders, position)) {
			mScroller.abortAnimation();
			ChildHolder view = mChildHolders.get(position);
			// Starts from the previous scroll's target rather than the current frame, so a move
			// issued mid-animation is measured from where the last one would have ended;
			// abortAnimation has already set the current x there.
			int startX = mScroller.getFinalX();
			int deltaX = -(getWidth() / 2 - view.getCenter()) - startX;
			// true animates over 200 ms; false uses 0 ms, and the jump happens on the next
			// computeScroll.
			mScroller.startScroll(startX, 0, deltaX, 0, requestLayout ? 200 : 0);
			// The redraw is what makes the framework call computeScroll and start moving.
			postInvalidate();
		}
	}

	private void scrollToX(float x, boolean requestLayout) {
		mScroller.abortAnimation();
		int startX = mScroller.getFinalX();
		int deltaX = (int) (x - startX);
		mScroller.startScroll(startX, 0, deltaX, 0, requestLayout ? 200 : 0);
		postInvalidate();
	}

	private void setCurrentItem(int position, boolean smooth) {
		// The request is dropped unless a TakenButton is set and its getState() returns 0; callers
		// get no signal that it was skipped.
		if (mTakeButton == null || mTakeButton.getState() != 0) {
			return;
		}
		
		// Scrolls with the 200 ms animation in both cases; smooth is only forwarded to the
		// listener as its second argument.
		scrollToPosition(position, true);
		if (mCurrentItem != position) {
			mCurrentItem = position;
			updateSelectState();
		}
		// The listener fires even when the position is unchanged, e.g. a snap back to the current
		// item.
		if (mOnCenterIndexChangedListener != null) {
			mOnCenterIndexChangedListener.onCenterIndexChanged(position, smooth);
		}
	}
	
	private void updateSelectState() {
		for (int i = 0; i <  mChildHolders.size(); i++) {
			ChildHolder holder = mChildHolders.get(i);
			holder.getView().setSelected(i == mCurrentItem);
		}
	}
	
	@Override
	public void computeScroll() {
		// Called by the framework while drawing; keeps posting redraws until the Scroller reports
		// it has finished.
		if (mScroller.computeScrollOffset()) {
		    scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
		    postInvalidate();
		}
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds child edges and re-centers the current item whenever the view's size changes.
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handle = false;
		
		int action = event.getAction();
		float x = event.getX();
		float velocity = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A down that misses every child leaves this negative, so the method returns false and
			// receives no more of the gesture.
			mTouchedItem = findPositionByX((int) x);
			if (mTouchedItem >= 0) {
		        mTouchedScrollX = getScrollX();
		        mTouchedX = event.getX();
		        mTouchMoved = false;
		        
	            if (mVelocityTracker == null) {
	                mVelocityTracker = VelocityTracker.obtain();
	            }
	            mVelocityTracker.addMovement(event);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (mTouchedItem >= 0) {
				float delta = event.getX() - mTouchedX;
				// Movement is measured from the last accepted x, so small steps accumulate until
				// they reach the touch slop.
				if (Math.abs(delta) >= mTouchSlop) {
					mTouchMoved = true;
					mTouchedX = event.getX();
					// A finger moving right lowers the scroll offset, so the content follows the
					// finger.
					mTouchedScrollX -= delta;
					mTouchedScrollX = MathUtils.clamp(mTouchedScrollX, getMinScrollX(), getMaxScrollX());
					// Each accepted move starts a 200 ms animation from the previous target, which
					// smooths the slop-sized jumps.
					scrollToX(mTouchedScrollX, true);
					
		            if (mVelocityTracker != null) {
		            	mVelocityTracker.addMovement(event);
		            }
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchedItem >= 0) {
	            if (mVelocityTracker != null) {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
	            // A cancelled gesture snaps to the child nearest the middle, with no fling
	            // projection.
	            scrollToCenter(0);
	        }
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchedItem >= 0) {
				// No move past the slop counts as a tap and centers the touched child.
				if (!mTouchMoved) {
					setCurrentItem(mTouchedItem, true);
				} else {
		            if (mVelocityTracker != null) {
		            	
		                mVelocityTracker.addMovement(event);
		                // Pixels per second, capped at the system maximum; speeds under the system
		                // minimum fling count as no fling.
		                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
		                velocity = mVelocityTracker.getXVelocity();
		                if (Math.abs(velocity) < mMinimumVelocity) {
		                	velocity = 0;
		                }
		            }
		            scrollToCenter(velocity);
				}
	            if (mVelocityTracker != null) {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
			}
			break;
		default:
			break;
		}
		
		if (mTouchedItem >= 0) {
			handle = true;
		}
		return handle;
	}

	public void setCurrentItem(int position) {
		setCurrentItem(position, false);
	}

	public void setOnCenterIndexChangedListener(OnCenterIndexChangedListener listener) {
		mOnCenterIndexChangedListener = listener;
	}

	public void setScale(float scale) {
		// Height is 60 dp times scale, e.g. scale 0.5 gives 30 dp in pixels; getLayoutParams()
		// must already be non-null.
		int height = DensityUtils.dp2px(getContext(), 60f);
		height = (int) (height * scale);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}

	public void setTakenButton(TakenButton button) {
		mTakeButton = button;
	}
	
	/**
	 * Holders are reused by index and new ones are appended for extra children; edges run end to
	 * end from 0 using measured widths, e.g. widths 100 and 150 give 0..100 and 100..250.
	 */
	public void update() {
		int position = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			ChildHolder holder = null;
			if (i < mChildHolders.size()) {
				holder = mChildHolders.get(i);
			} else {
				holder = new ChildHolder(view);
				mChildHolders.add(holder);
			}
			
			holder.setLeft(position);
			holder.setRight(position + view.getMeasuredWidth());
			position = holder.getRight();
		}
		
		// Jumps without animation, so the current item stays centered after a size change.
		scrollToPosition(mCurrentItem, false);
		updateSelectState();
	}
}
