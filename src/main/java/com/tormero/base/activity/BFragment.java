/*
 * A base Fragment bound to a host of type T that inflates its root view from a layout id, passes
 * it to onBindView, and tracks orientation and resume state. onCreateView is final: it resolves
 * the host, records orientation, inflates through createRootView, clears the destroyed flag, then
 * calls onBindView. runAfterResumed moves to the main thread and either runs a task at once if
 * resumed or queues it in a lazily created TaskQueue, which onResume drains and onDestroyView
 * clears. loadData uses the same mDestroyed flag, so results arriving after the view is gone are
 * dropped.
 */
package com.tormero.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.MainThreadRunner;
import com.lb.library.ScreenUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.task.TaskQueue;

/**
 * 全局窗口基类
 * <p/>
 */
public abstract class BFragment<T extends BActivity> extends Fragment {

    /**
     * 宿主
     */
    protected T mActivity;
    protected boolean mLandscape;
    /**
     * True between onResume and onPause; runAfterResumed reads it on the main thread to choose
     * between running and queuing.
     */
    protected boolean mResumed;
    protected View mRootView;
    /**
     * Created on first use by getResumeTaskHelper, so a fragment that never queues tasks holds
     * none, and onResume and onDestroyView skip it.
     */
    private TaskQueue mResumeTaskHelper;
    /**
     * Starts true and stays true until onCreateView builds the view.
     */
    private boolean mDestroyed = true;

    protected View createRootView(LayoutInflater layoutInflater) {
        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against a container.
        return layoutInflater.inflate(getViewLayoutId(), null);
    }

    @SuppressWarnings("unchecked")
    public BFragment<T> findChildFragmentById(int id) {
        // Returns null when not hosted, since getChildFragmentManager throws if the fragment is
        // not attached.
        if (getHost() == null) {
            return null;
        }
        // Returns null if no child has this id; a child that is not a BFragment makes the cast
        // throw.
        return (BFragment<T>) getChildFragmentManager().findFragmentById(id);
    }

    @SuppressWarnings("unchecked")
    public BFragment<T> findChildFragmentByTag(String tag) {
        if (getHost() == null) {
            return null;
        }
        return (BFragment<T>) getChildFragmentManager().findFragmentByTag(tag);
    }

    public FragmentManager getActivityFragmentManager() {
        // Only valid once attached, since mActivity is set in onAttach or onCreate.
        return mActivity.getSupportFragmentManager();
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    public TaskQueue getResumeTaskHelper() {
        if (mResumeTaskHelper == null) {
            mResumeTaskHelper = new TaskQueue();
        }
        return mResumeTaskHelper;
    }

    protected abstract int getViewLayoutId();

    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected void loadData() {
        loadData(null);
    }

    /**
     * Background loading with the same destroyed checks as in the dialog base: before loading,
     * after loading, and on the UI thread before onDataLoaded.
     */
    protected void loadData(final Object data) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // 判断是否已销毁
                if (isDestroyed()) {
                    return;
                }
                final Object result = loadDataInBackgroundThread(data);
                if (!isDestroyed() && mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 判断是否已销毁
                            if (isDestroyed()) {
                                return;
                            }
                            onDataLoaded(data, result);
                        }
                    });
                }
            }
        });
    }

    protected Object loadDataInBackgroundThread(Object data) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Activity activity) {
        // The host is stored before calling super, so code reached from super.onAttach already
        // sees it.
        mActivity = (T) activity;
        super.onAttach(activity);
    }

    /**
     * 默认交由宿主 Activity 处理返回键
     */
    public void onBackPressed() {
        mActivity.onBackPressed();
    }

    protected abstract void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        if (mLandscape != landscape) {
            mLandscape = landscape;
            onScreenOrientationChanged(landscape);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback that takes the host from getActivity when onAttach(Activity) did not assign it.
        if (mActivity == null) {
            mActivity = (T) getActivity();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        if (mActivity == null) {
            mActivity = (T) getActivity();
        }
        // Orientation is re-read on every view creation, so onConfigurationChanged compares
        // against the current state.
        Configuration configuration = mActivity.getResources().getConfiguration();
        mLandscape = ScreenUtils.isLandscape(configuration);

        mRootView = createRootView(inflater);
        // Cleared before onBindView, so a loadData call made from onBindView is not dropped by its
        // first destroyed check.
        mDestroyed = false;
        onBindView(mRootView, inflater, savedInstanceState);
        return mRootView;
    }

    protected void onDataLoaded(Object data, Object result) {
    }

    @Override
    public void onDestroyView() {
        mDestroyed = true;
        // Pending resume tasks are discarded with the view, so tasks queued for this view never
        // run after it is gone.
        if (mResumeTaskHelper != null) {
            mResumeTaskHelper.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // Queued tasks run after mResumed is set, so a task that calls runAfterResumed again runs
        // at once instead of being queued again.
        if (mResumeTaskHelper != null) {
            mResumeTaskHelper.runAll();
        }
    }

    protected void onScreenOrientationChanged(boolean landscape) {
    }

    protected void runAfterResumed(final TaskQueue.Task task, final boolean replace) {
        // Reposts itself to the main thread, so mResumed and the task queue are only touched
        // there.
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadRunner.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    runAfterResumed(task, replace);
                }
            });
        } else {
            if (mResumed) {
                task.run();
            } else {
                // The replace flag is passed unchanged to TaskQueue.enqueue.
                getResumeTaskHelper().enqueue(task, replace);
            }
        }
    }

}
