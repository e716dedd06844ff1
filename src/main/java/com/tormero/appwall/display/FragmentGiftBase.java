/*
 * Base class for the gift tab fragments. The final onCreateView inflates getViewLayoutId through
 * createRootView, marks the view live and hands the root to the subclass's onBindView. mDestroyed
 * starts true, turns false once a view exists and turns true again in onDestroyView, so subclasses
 * can check isDestroyed before touching views from late callbacks. The host activity is cached in
 * mActivity, with getActivity as a fallback, and getContext returns it.
 */
package com.tormero.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base fragment of the gift pages
 * 
 */
public abstract class FragmentGiftBase extends Fragment {

	protected FragmentActivity mActivity;

	/**
	 * True until the first view exists, so callbacks that arrive before onCreateView also see the
	 * fragment as destroyed.
	 */
	private boolean mDestroyed = true;

	public boolean isDestroyed() {
		return mDestroyed;
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null == mActivity) {
			mActivity = getActivity();
		}
	}

	protected View mRootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (null == mActivity) {
			mActivity = getActivity();
		}
		mRootView = createRootView(inflater);
		// Cleared before onBindView, so listeners that onBindView registers already see a live
		// view if they fire straight away.
		mDestroyed = false;
		onBindView(mRootView, inflater, savedInstanceState);
		return mRootView;
	}

	protected View createRootView(LayoutInflater inflater) {
		// With a null parent, the root's own layout_ attributes are ignored when it is inflated.
		return inflater.inflate(getViewLayoutId(), null);
	}

	protected abstract void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

	protected abstract int getViewLayoutId();

	@Override
	public void onDestroyView() {
		mDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public Context getContext() {
		return mActivity;
	}
}
