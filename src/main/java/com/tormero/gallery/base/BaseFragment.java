/*
 * Gives fragments a layout, a bus registration and a simple background load. The bus registration
 * lasts from onCreateView to onDestroyView. load runs this fragment as a Runnable on a shared
 * executor; loadInBackground produces a result off the main thread, and onLoadEnded receives it on
 * the UI thread through the host activity. The host must be a BaseActivity, since it is cast to
 * that type.
 */
package com.tormero.gallery.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.BackgroundExecutor;
import com.tormero.event.MainThreadBus;

public abstract class BaseFragment extends Fragment implements Runnable {
    /**
     * Set in onAttach and filled again in onCreate or onCreateView if still null; any other host
     * type makes the cast throw ClassCastException.
     */
    protected BaseActivity mActivity;
    private View mRootView;
    /**
     * True after onDestroyView and reset when a new view is made, so it tracks the view rather
     * than the fragment.
     */
    private boolean mDestroyed;

    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected abstract int getViewLayoutId();

    protected View createRootView(LayoutInflater inflater) {
        return inflater.inflate(getViewLayoutId(), null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        mRootView = createRootView(inflater);
        mDestroyed = false;
        onBindView(mRootView, inflater, savedInstanceState);
        MainThreadBus.getInstance().register(this);
        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
    }

    public void onDestroyView() {
        mDestroyed = true;
        MainThreadBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    protected abstract void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState);

    protected FragmentManager getActivityFragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected Object loadInBackground() {
        return null;
    }

    protected void onLoadEnded(Object result) {

    }

    /**
     * Each call runs loadInBackground again on the shared executor.
     */
    protected void load() {
        BackgroundExecutor.getExecutor().execute(this);
    }

    @Override
    public void run() {
        final Object result = loadInBackground();
        // Posted through the activity so onLoadEnded runs on the UI thread; it may arrive after
        // onDestroyView, which isDestroyed lets subclasses check.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(result);
            }
        });
    }

    public void onBackPressed() {
        mActivity.onBackPressed();
    }

    public View getRootView() {
        return mRootView;
    }
}
