package com.tormero.adv.dialog;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the children of a container a row of stars. A tap selects the stars up to the tapped one
 * and reports its index.
 */
public class RateStarGroup implements View.OnClickListener {
	private final ViewGroup mStarContainer;
	private RateListener mRateListener;
	private int mRateIndex = -1;

	public interface RateListener {
		void onRate(int index);
	}

	public RateStarGroup(ViewGroup starContainer) {
		mStarContainer = starContainer;
		for (int i = 0; i < starContainer.getChildCount(); i++) {
			View star = starContainer.getChildAt(i);
			star.setTag(i);
			star.setOnClickListener(this);
		}
	}

	public void setOnRateListener(RateListener rateListener) {
		mRateListener = rateListener;
	}

	/**
	 * -1 before any star is tapped, else 0 for one star up to 4 for five.
	 */
	public int getRateIndex() {
		return mRateIndex;
	}

	@Override
	public void onClick(View v) {
		mRateIndex = (Integer) v.getTag();
		for (int i = 0; i < mStarContainer.getChildCount(); i++) {
			mStarContainer.getChildAt(i).setSelected(i <= mRateIndex);
		}
		if (mRateListener != null) {
			mRateListener.onRate(mRateIndex);
		}
	}
}
