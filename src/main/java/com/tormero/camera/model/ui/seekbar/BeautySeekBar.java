/*
 * Horizontal slider drawn entirely from drawables, which stores progress as a 0..1 fraction and
 * maps it onto an integer min..max range on demand. Every change to the fraction, range or preset
 * goes through setupPosition, which recomputes the track, progress, preset and thumb rectangles
 * that onDraw then paints in that order. Touches turn x along the track into a fraction through
 * setProgressF, show the integer value in a SeekBarTextPopup at the thumb's x, and report start,
 * change and stop to an OnSeekBarChangeListener. When the range spans zero and the starting point
 * is movable, the bar grows from the zero point instead of the left end.
 */
package com.tormero.camera.model.ui.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DensityUtils;
import com.lb.library.FloatUtil;
import com.lb.library.StateDrawableUtil;
import com.lb.library.progress.InterpolationUtils;
import com.tormero.base.ResourceIds;

public class BeautySeekBar extends View {
	private int mMax = 100;
	private int mMin = 0;
	private float mProgress;
	/**
	 * Preset marker position as a fraction; negative means no marker rectangle is laid out.
	 */
	private float mPresetProgress = -1;

	private final Drawable mThumbDrawable;
	private final Drawable mProgressDrawable;
	private final Drawable mPresetDrawable;

	private final Rect mBgRect = new Rect();
	private final Rect mProgressRect = new Rect();
	private final Rect mPresetRect = new Rect();
	private final Rect mThumbRect = new Rect();

	private boolean mPressed;
	private int mProgressHeight = 0;
	private int mPresetDrawableSize;
	/**
	 * Lets the bar start from value 0 when the range spans it; see isProgressStartingPointFixed.
	 */
	private boolean mProgressStartingPointMovable;

	private final SeekBarTextPopup mTextOverlay = new SeekBarTextPopup(this);

	private OnSeekBarChangeListener mOnSeekBarChangeListener;

	public BeautySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by position in this styleable array, so each index must match that
		// array's order.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BeautySeekBar);
		mThumbDrawable = typedArray.getDrawable(11);
		mProgressDrawable = typedArray.getDrawable(8);
		mPresetDrawable = typedArray.getDrawable(5);
		mProgressHeight = typedArray.getDimensionPixelOffset(9, mProgressHeight);
		mMax = typedArray.getInt(0, mMax);
		mMin = typedArray.getInt(1, mMin);
		int progress = typedArray.getInt(7, mMin);
		// Min and max are read first so the initial value, which defaults to min (fraction 0),
		// maps through the configured range.
		mProgress = InterpolationUtils.inverseLerp((float) mMin, (float) mMax, (float) progress);
		float textSize = typedArray.getDimension(4, DensityUtils.sp2px(context, 20f));
		float textOffsetY = typedArray.getDimension(2, 0);
		int textColor = typedArray.getColor(3, Color.WHITE);
		mPresetDrawableSize = typedArray.getDimensionPixelSize(6, mPresetDrawableSize);
		mProgressStartingPointMovable = typedArray.getBoolean(10, mProgressStartingPointMovable);
		typedArray.recycle();

		mTextOverlay.setTextSize(textSize);
		mTextOverlay.setTextColor(textColor);
		mTextOverlay.setOffsetY(textOffsetY);
		setEnabled(isEnabled());
	}

	private void calculateProgress(float x) {
		// x is mapped across the track, e.g. track 20..480 and x 135 gives 0.25; points outside
		// the track give fractions outside 0..1, which setProgressF clamps.
		float progress = InterpolationUtils.inverseLerp(mBgRect.left, mBgRect.right, x);
		setProgressF(progress, true);
	}

	private void drawPreset(Canvas canvas) {
		if (mPresetDrawable != null) {
			mPresetDrawable.setBounds(mPresetRect);
			mPresetDrawable.draw(canvas);
		}
	}

	private void drawProgress(Canvas canvas) {
		if (mProgressDrawable == null) {
			return;
		}

		Drawable progressDrawable = null;
		if (mProgressDrawable instanceof LayerDrawable) {
			LayerDrawable progressLayerDrawable = (LayerDrawable) mProgressDrawable;
			// The background layer always spans the full track.
			Drawable progressBackgroundDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.background);
			if (progressBackgroundDrawable != null) {
				progressBackgroundDrawable.setBounds(mBgRect);
				progressBackgroundDrawable.draw(canvas);
			}
			progressDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.progress);
			if (progressDrawable == null) {
				return;
			}
			if (!isEnabled()) {
				progressDrawable.setState(StateDrawableUtil.STATE_DISABLED);
			} else {
				progressDrawable.setState(StateDrawableUtil.STATE_ENABLED);
			}
			// A ClipDrawable on a fixed start is clipped by level instead, e.g. progress 0.4 gives
			// level 4000 of 10000; any other progress layer is stretched over mProgressRect.
			if (!isProgressStartingPointFixed() || !(progressDrawable instanceof ClipDrawable)) {
				progressDrawable.setBounds(mProgressRect);
			} else {
				progressDrawable.setBounds(mBgRect);
				progressDrawable.setLevel((int) (mProgress * 10000));
			}
		} else {
			// A plain drawable is stretched over the whole track whatever the progress.
			progressDrawable = mProgressDrawable;
			progressDrawable.setBounds(mBgRect);
		}
		progressDrawable.draw(canvas);
	}

	private void drawThumb(Canvas canvas) {
		if (mThumbDrawable != null) {
			if (!isEnabled()) {
				mThumbDrawable.setState(StateDrawableUtil.STATE_DISABLED);
			} else if (isPressed()) {
				mThumbDrawable.setState(StateDrawableUtil.STATE_PRESSED_ENABLED);
			} else {
				mThumbDrawable.setState(StateDrawableUtil.STATE_ENABLED);
			}
			mThumbDrawable.setBounds(mThumbRect);
			mThumbDrawable.draw(canvas);
		}
	}
	
	private boolean isProgressStartingPointFixed() {
		if (!mProgressStartingPointMovable) {
			return true;
		}
		
		// Only a range strictly spanning zero, e.g. -50..50, lets the start move; 0..100 or
		// -100..0 keep it at the left end.
		if (mMin < 0 && mMax > 0) {
			return false;
		}
		return true;
	}

	private void setupPosition(int width, int height) {
		// Zero size means not laid out yet; onSizeChanged calls this again once a size exists.
		if (width == 0 || height == 0) {
			return;
		}
		
		if (mProgressHeight == 0) {
			// Once set, this quarter-height default is kept even if the height later changes.
			mProgressHeight = height / 4;
		}
		int thumbHeight = height - getPaddingTop() - getPaddingBottom();
		int thumbWidth = thumbHeight;
		if (mThumbDrawable != null) {
			// The thumb fills the padded height and keeps its intrinsic aspect ratio; with no
			// thumb drawable it is square.
			thumbWidth = (int) ((float) mThumbDrawable.getIntrinsicWidth() / mThumbDrawable.getIntrinsicHeight() * thumbHeight);
		}
		
		// The track is shortened by one thumb width and shifted by half of it, so a thumb centered
		// on either end stays inside the padding, e.g. width 500, no padding and thumb 40 give a
		// track from 20 to 480.
		mBgRect.set(0, 0, width - getPaddingLeft() - getPaddingRight() - thumbWidth, mProgressHeight);
		mBgRect.offsetTo(getPaddingLeft() + thumbWidth / 2, (height - mProgressHeight) / 2);
		
		if (mPresetDrawableSize > 0 && mPresetProgress >= 0) {
			int left = InterpolationUtils.lerpInt(mBgRect.left, mBgRect.right, mPresetProgress) - mPresetDrawableSize / 2;
			int top = mBgRect.centerY() - mPresetDrawableSize / 2;
			mPresetRect.set(left, top, left + mPresetDrawableSize, top + mPresetDrawableSize);
			
			if (mPresetDrawable != null) {
				// The marker shows the selected state once progress has reached the preset.
				mPresetDrawable.setState(mProgress >= mPresetProgress ? StateDrawableUtil.STATE_SELECTED_ENABLED : StateDrawableUtil.EMPTY_STATE);
			}
		}
		
		if (isProgressStartingPointFixed()) {
			mProgressRect.set(mBgRect);
			mProgressRect.right = (int) (mBgRect.left + mBgRect.width() * mProgress);
		} else {
			// Fraction where value 0 falls, e.g. 0.5 for -50..50; the bar runs from there to the
			// current fraction and can extend leftward.
			float zeroProgress = InterpolationUtils.inverseLerp(mMin, mMax, 0);
			int rectLeft = (int) (mBgRect.left + mBgRect.width() * zeroProgress);
			int rectRight = (int) (mBgRect.width() * (mProgress - zeroProgress)) + rectLeft;
			mProgressRect.set(rectLeft, mBgRect.top, rectRight, mBgRect.bottom);
		}
		
		mThumbRect.set(0, 0, thumbWidth, thumbHeight);
		// The thumb follows the right edge before any swap, which is the progress end even when
		// the bar extends left, e.g. track 0..400, zero at 200 and progress 0.25 put the thumb at
		// 100.
		mThumbRect.offsetTo(mProgressRect.right - thumbWidth / 2,(height - mThumbRect.height()) / 2);
		// Reversed edges are swapped afterwards so the drawable gets a positive width, 100..200 in
		// that example.
		if (mProgressRect.left > mProgressRect.right) {
			int left = mProgressRect.left;
			mProgressRect.left = mProgressRect.right;
			mProgressRect.right = left;
		} else if (mProgressRect.top > mProgressRect.bottom) {
			int top = mProgressRect.top;
			mProgressRect.top = mProgressRect.bottom;
			mProgressRect.bottom = top;
		}
	}

	public int getMax() {
		return mMax;
	}

	public int getMin() {
		return mMin;
	}

	public int getProgress() {
		return InterpolationUtils.lerpInt(mMin, mMax, mProgress);
	}
	
	public float getProgressF() {
		// Converting to the integer value and back snaps the fraction onto a whole step of the
		// range.
		int value = InterpolationUtils.lerpInt(mMin, mMax, mProgress);
		return InterpolationUtils.inverseLerp(mMin, mMax, value);
	}

	@Override
	public boolean isPressed() {
		return mPressed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawProgress(canvas);
		drawPreset(canvas);
		drawThumb(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		setupPosition(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		
		// A down marks the bar pressed and falls through to move the thumb straight to the touch
		// point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setPressed(true);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
		} else {
			// Moves while pressed also fall through and update progress.
			if (event.getAction() == MotionEvent.ACTION_MOVE && mPressed) { //it is already pressed.
			} else {
				// Up, cancel or any other action ends tracking and returns without applying its x,
				// so the last move's value stands.
				if (mPressed) {
					setPressed(false);
					mTextOverlay.dismiss();
					if (mOnSeekBarChangeListener != null) {
						mOnSeekBarChangeListener.onStopTrackingTouch(this);
					}
				}
				return true;
			}
		}
		
		calculateProgress(event.getX());
		// Shown after the update so the popup uses the thumb position just computed.
		mTextOverlay.showValue(getProgress(), mThumbRect.centerX());
		return true;
	}

	public void setMinAndMax(int min, int max) {
		// Equal bounds are rejected along with reversed ones.
		if (min >= max) {
			throw new IllegalArgumentException("max value must be larger than min value");
		}
		
		if (mMin == min && mMax == max) {
			return;
		}
		
		mMin = min;
		mMax = max;
		// The fraction is kept, so the integer value rescales, e.g. 0.5 is 50 in 0..100 and 5 in
		// 0..10; no listener is called.
		setupPosition(getWidth(), getHeight());
		postInvalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}

	public void setPresetValueF(float value) {
		mPresetProgress = value;
		setupPosition(getWidth(), getHeight());
		postInvalidate();
	}

	@Override
	public void setPressed(boolean pressed) {
		// Kept in this class and read back by isPressed, which drawThumb uses to pick the pressed
		// state.
		mPressed = pressed;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Out-of-range values clamp to the ends before conversion, e.g. 150 in 0..100 becomes
		// fraction 1.
		if (progress < mMin) {
			progress = mMin;
		}
		if (progress > mMax) {
			progress = mMax;
		}
		float progressF = InterpolationUtils.inverseLerp((float)mMin, (float)mMax, (float)progress);
		setProgressF(progressF, false);
	}
	
	public void setProgressF(float progress) {
		setProgressF(progress, false);
	}

	public void setProgressF(float progress, boolean fromUser) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 1) {
			progress = 1;
		}
		
		// Only user changes that leave the fraction equal are dropped; programmatic sets always
		// notify, even with the same value.
		if (fromUser && FloatUtil.isFloatEqual(mProgress, progress)) {
			return;
		}
		
		mProgress = progress;
		setupPosition(getWidth(), getHeight());
		postInvalidate();
		if (mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	public interface OnSeekBarChangeListener {
		void onProgressChanged(BeautySeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(BeautySeekBar seekBar);
		void onStopTrackingTouch(BeautySeekBar seekBar);
	}
}
