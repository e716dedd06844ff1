/*
 * Base activity that fixes the onCreate sequence and leaves subclasses to fill in hooks: pre-super
 * features, an optional early intercept, system UI flags, then content view creation, bindView and
 * onContentViewReady. It keeps lifecycle flags (destroyed, resumed, after-save-state, landscape)
 * that gate touch dispatch, background loading and deferred tasks. Work posted with
 * runAfterResumed while paused waits in a lazily created TaskQueue. The queue is drained on
 * onResume and cleared on onDestroy. loadData runs loadDataInBackgroundThread on an executor and
 * hands the result to onDataLoaded on the UI thread.
 */
package com.tormero.base.activity;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.base.task.TaskQueue;

import java.util.concurrent.Executor;

public abstract class BActivity extends AppCompatActivity implements ActivityTracker.StartupListener {

    static {
        // Runs once when the class loads, before any subclass instance is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected boolean mLandscape;
    protected boolean mResumed;
    protected View mContentView;
    private TaskQueue mResumeTaskHelper;
    protected boolean mCanBackPressed = true;
    /**
     * Starts true, so touches are swallowed and loads are skipped until onCreate clears it.
     */
    private boolean mDestroyed = true;
    private boolean mAfterSaveInstanceState;
    protected boolean mDisableAllClick = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so no view sees it while the activity is finishing or
        // clicks are disabled.
        if (mDestroyed || mDisableAllClick) {
            return true;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            DebugFlags.log(getClass().getSimpleName(), e);
        }
        return false;
    }

    @Override
    public void finish() {
        // Set before super.finish so pending touches and loads stop at once, not only when
        // onDestroy arrives.
        mDestroyed = true;
        super.finish();
    }

    public void openFragment(BFragment fragment, boolean withAnimation) {
    }

    public View getContentView() {
        return mContentView;
    }

    protected abstract int getLayoutId();

    public TaskQueue getResumeTaskHelper() {
        // Created on first use; onResume and onDestroy skip the queue while it is still null.
        if (mResumeTaskHelper == null) {
            mResumeTaskHelper = new TaskQueue();
        }
        return mResumeTaskHelper;
    }

    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    public boolean isAfterSaveInstanceState() {
        return mAfterSaveInstanceState;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected boolean isFirstActivity() {
        return false;
    }

    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    protected void loadData() {
        loadData(null);
    }

    protected void loadData(Object data) {
        loadData(BackgroundExecutor.getExecutor(), data);
    }

    /**
     * isDestroyed is checked three times: before the background work, after it, and on the UI
     * thread just before onDataLoaded. A destroy at any point in between drops the result without
     * a callback. The same data object reaches both the background method and onDataLoaded.
     */
    protected void loadData(Executor executor, Object data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                final Object result = loadDataInBackgroundThread(data);
                if (isDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        onDataLoaded(data, result);
                    }
                });

            }
        });
    }

    protected Object loadDataInBackgroundThread(Object data) {
        return null;
    }

    @Override
    public void onBackPressed() {
        // While mCanBackPressed is false, the back press is ignored entirely.
        if (mCanBackPressed)
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtils.isLandscape(newConfig);
        // Only a portrait/landscape flip counts; other configuration changes leave the hook alone.
        // The flag updates even after destroy, so later comparisons start from the real
        // orientation.
        if (mLandscape != landscape) {
            mLandscape = landscape;
            if (!mDestroyed) {
                onScreenOrientationChanged(landscape);
            }
        }

    }

    protected void onContentViewReady() {
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
        mLandscape = ScreenUtils.isLandscape(getResources().getConfiguration());

        ActivityTracker.getInstance().initialize(this, this);

        setFeatureBeforeSuperOnCreate(savedInstanceState);

        super.onCreate(savedInstanceState);

        if (interceptBeforeSetContentView(savedInstanceState)) {
            return;
        }

        setSystemUiFlags(savedInstanceState);

        prepareContentView(savedInstanceState);
    }

    protected View onCreateContentView() {
        int layoutId = getLayoutId();
        // A layout ID of 0 yields null. setContentView then installs nothing unless an earlier
        // view has to be replaced.
        if (layoutId != 0) {
            return getLayoutInflater().inflate(layoutId, null);
        }
        return null;
    }

    protected void onDataLoaded(Object loadData, Object resultData) {
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;

        if (mResumeTaskHelper != null) {
            // Deferred tasks still queued at destroy are discarded without running.
            mResumeTaskHelper.clear();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mAfterSaveInstanceState = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;

        mAfterSaveInstanceState = false;

        if (mResumeTaskHelper != null) {
            mResumeTaskHelper.runAll();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super saves state. It stays true until onStart, onRestoreInstanceState or
        // onResume clears it.
        mAfterSaveInstanceState = true;
        super.onSaveInstanceState(outState);
    }

    protected void onScreenOrientationChanged(boolean landscape) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAfterSaveInstanceState = false;
    }

    protected void prepareContentView(Bundle savedInstanceState) {
        // setContentView stores mContentView first, so bindView receives the view just installed,
        // or null.
        setContentView(onCreateContentView());

        bindView(mContentView, savedInstanceState);

        onContentViewReady();
    }

    protected void runAfterResumed(final TaskQueue.Task2 task, final boolean replaceIfSame) {
        // Called off the main thread, it reposts itself to the main thread and repeats the call
        // there. All queue access therefore happens on the main thread.
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    runAfterResumed(task, replaceIfSame);
                }
            });
            return;
        }

        // Runs now when resumed. Otherwise the task waits for the next onResume. With
        // replaceIfSame, an earlier queued task with the same tag is dropped: two tasks tagged "x"
        // queued while paused leave only the second to run.
        if (mResumed) {
            task.run();
        } else {
            getResumeTaskHelper().enqueue(task, replaceIfSame);
        }
    }

    public void setCanBackPressed(boolean canBackPressed) {
        mCanBackPressed = canBackPressed;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        View previousContentView = mContentView;
        mContentView = view;

        // Passing null after a view was set installs an empty placeholder View so the old one is
        // detached. Passing null with no previous view installs nothing, and mContentView stays
        // null.
        if (mContentView == null) {
            if (previousContentView != null) {
                mContentView = new View(this);
                super.setContentView(mContentView);
            }
        } else {
            super.setContentView(mContentView);
        }

        // Runs after the replacement, on the previous view, which may be null.
        ViewBackgroundUtil.recycleBackground(previousContentView);
    }

    public void setDisableAllClick(boolean disableAllClick) {
        mDisableAllClick = disableAllClick;
    }

    protected void setFeatureBeforeSuperOnCreate(Bundle savedInstanceState) {
    }

    protected void setSystemUiFlags(Bundle savedInstanceState) {
        if (isTranslucentStatusStyle()) {
            StatusBarUtil.setTransparentStatusBar(this, false);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A SecurityException from the launch is logged and swallowed, so no activity starts and
        // no result follows.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (SecurityException e) {
            DebugFlags.log(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {

    }

    abstract protected void bindView(View root, Bundle savedInstanceState);
}
