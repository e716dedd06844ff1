/*
 * Singleton that registers itself for the Application's activity lifecycle callbacks and keeps a
 * list of live activities in creation order plus a count of started ones. initialize must run
 * first, since no events arrive before registration; it also records the Activity passed in and
 * fires an optional startup hook. On create, start, stop and destroy it updates its counters, then
 * builds one LifecycleSnapshot and hands it to every LifecycleListener. The deprecated count
 * listeners get the bare numbers.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // 传递给 LifecycleListener 的生命周期状态
    private static final int STATE_ACTIVITY_CREATED = 1;
    private static final int STATE_ACTIVITY_STARTED = 2;
    private static final int STATE_ACTIVITY_STOPPED = 5;
    private static final int STATE_ACTIVITY_DESTROYED = 6;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built tracker to
     * other threads.
     */
    private static volatile ActivityTracker instance;

    /**
     * The Application whose callbacks are registered; null until initialize succeeds.
     */
    private Application application;


    private boolean debug = false;


    /**
     * Set only through setForeground; none of the lifecycle callbacks here change it.
     */
    private boolean foreground = false;

    /**
     * Activities between onActivityCreated and onActivityDestroyed, oldest first; lock on this
     * list before touching it.
     */
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it counts
     * activities currently started.
     */
    private final AtomicInteger startedCount = new AtomicInteger(0);

    private final AtomicInteger resumedCount = new AtomicInteger(0);

    /**
     * A set, so adding the same listener twice has no effect, and iteration order is unspecified.
     */
    private final Set<LifecycleListener> lifecycleListeners = new HashSet<>(1);

    /**
     * True once a StartupListener has run for the current registration; reset whenever a new
     * Application is registered.
     */
    private boolean startupDone;

    @Deprecated
    private final List<ActivityCountListener> activityCountListeners = new ArrayList<>(1);

    @Deprecated
    private final List<StartCountListener> startCountListeners = new ArrayList<>(1);

    private ActivityTracker() {
        super();
    }

    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the most recently created activity that is not yet destroyed, or null when none is
     * tracked. This follows creation order, not necessarily the activity on screen.
     */
    public Activity getCurrentActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * Same as initialize without a startup listener.
     */
    public void init(Application application) {
        initialize(application, null);
    }

    @Deprecated
    public void addActivityCountListener(ActivityCountListener listener) {
        // Duplicate listeners are skipped by an equals check.
        if (!activityCountListeners.contains(listener)) {
            activityCountListeners.add(listener);
        }
    }

    @Deprecated
    private void notifyActivityCount(int count) {
        // A throwing listener is logged and the rest are still called.
        if (!activityCountListeners.isEmpty()) {
            for (ActivityCountListener listener : activityCountListeners) {
                try {
                    listener.onActivityCountChanged(count);
                } catch (Exception e) {
                    Log.w("ActivityLifecycle", e.getMessage());
                }
            }
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Works out the Application from an Activity, Application or Service; any other Context,
     * including a wrapper, returns false without registering. Returns true only when this call
     * registered the callbacks.
     */
    public boolean initialize(Context context, StartupListener listener) {
        Application application;
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
            application = activity.getApplication();
        } else if (context instanceof Application) {
            application = ((Application) context);
        } else if (context instanceof Service) {
            application = ((Service) context).getApplication();
        } else {
            return false;
        }

        boolean initActivityCallback = false;
        // Checked again inside the lock so two threads racing here register the callbacks only
        // once for the same Application.
        if (this.application == null || this.application != application) {
            synchronized (this) {
                if (this.application == null || this.application != application) {
                    this.application = application;
                    application.registerActivityLifecycleCallbacks(this);
                    initActivityCallback = true;
                    if (debug) {
                        Log.d("ActivityLifecycle", "initialize()");
                    }
                    startupDone = false;
                }
            }
        }

        // The listener runs on a fresh registration, or once later if no listener has run yet. For
        // example, init(app) followed by initialize(app, listener) runs it on the second call, and
        // a third call skips it.
        if (listener != null && (initActivityCallback || !startupDone)) {
            startupDone = true;
            listener.startupAfterApplicationInitialized(application);
        }
        // The Activity that triggered registration is added by hand, since its own creation
        // callback may already have passed.
        if (initActivityCallback && activity != null) {
            synchronized (activities) {
                activities.add(activity);
            }
            notifyActivityCount(activities.size());
            notifyListeners(activity, STATE_ACTIVITY_CREATED);
        }
        return initActivityCallback;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    @Deprecated
    private void notifyStartCount(int count) {
        if (!startCountListeners.isEmpty()) {
            for (StartCountListener listener : startCountListeners) {
                try {
                    listener.onStartCountChanged(count);
                } catch (Exception e) {
                    Log.w("ActivityLifecycle", e.getMessage());
                }
            }
        }
    }


    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isForeground() {
        return foreground;
    }

    public int getActivityCount() {
        synchronized (activities) {
            return activities.size();
        }
    }

    /**
     * Returns a copy, so callers may iterate while the tracker keeps changing the live list.
     */
    public List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    private void notifyListeners(Context context, int state) {

        // Returns before building a snapshot when nobody listens.
        if (lifecycleListeners.isEmpty()) {
            return;
        }

        // One snapshot object is shared by all listeners for this event.
        LifecycleSnapshot snapshot = new LifecycleSnapshot();
        snapshot.setContext(context);
        snapshot.setState(state);
        snapshot.setResumedCount(resumedCount.get());
        snapshot.setActivityCount(activities.size());
        snapshot.setStartedCount(startedCount.get());

        // A listener that throws is logged and does not stop the rest.
        for (LifecycleListener listener : lifecycleListeners) {
            try {
                listener.onLifecycleEvent(snapshot);
            } catch (Exception e) {
                DebugFlags.log("ActivityLifecycle", e);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        synchronized (activities) {
            activities.add(activity);
        }

        // Added before notifying, so the count and snapshot include the new activity.
        notifyActivityCount(activities.size());
        notifyListeners(activity, STATE_ACTIVITY_CREATED);

        if (debug) {
            Log.d("ActivityLifecycle", "onActivityCreated:" + activity.getClass().getName() + " savedInstanceState " + (savedInstanceState == null ? "is null" : "is not null"));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        notifyStartCount(startedCount.incrementAndGet());
        notifyListeners(activity, STATE_ACTIVITY_STARTED);
        if (debug) {
            Log.d("ActivityLifecycle", "onActivityStarted:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (debug) {
            Log.d("ActivityLifecycle", "onActivityResumed:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (debug) {
            Log.d("ActivityLifecycle", "onActivityPaused:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before notifying, so the deprecated listeners see the count without this
        // activity.
        notifyStartCount(startedCount.decrementAndGet());
        notifyListeners(activity, STATE_ACTIVITY_STOPPED);
        if (debug) {
            Log.d("ActivityLifecycle", "onActivityStopped:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (debug) {
            Log.d("ActivityLifecycle", "onActivitySaveInstanceState:" + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        synchronized (activities) {
            // Removed before notifying, so snapshots for STATE_ACTIVITY_DESTROYED already exclude
            // this activity.
            activities.remove(activity);
        }
        notifyActivityCount(activities.size());
        notifyListeners(activity, STATE_ACTIVITY_DESTROYED);
        if (debug) {
            Log.d("ActivityLifecycle", "onActivityDestroyed:" + activity.getClass().getName());
        }
    }


    @Deprecated
    public interface StartCountListener {
        public void onStartCountChanged(int count);
    }

    @Deprecated
    public interface ActivityCountListener {
        public void onActivityCountChanged(int count);
    }

    public interface StartupListener {
        public void startupAfterApplicationInitialized(Application application);
    }

    /**
     * 生命周期监听器
     */
    public interface LifecycleListener {
        public void onLifecycleEvent(LifecycleSnapshot snapshot);
    }

    /**
     * Plain data holder filled by notifyListeners; its getters expose the state code and the
     * counts taken when the event fired.
     */
    public static class LifecycleSnapshot implements com.lb.library.LifecycleSnapshot {
        private Context context;
        private int startedCount;
        private int activityCount;
        private int resumedCount;
        private int state;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public int getActivityCount() {
            return activityCount;
        }

        public void setStartedCount(int startedCount) {
            this.startedCount = startedCount;
        }

        public int getStartedCount() {
            return startedCount;
        }

        public int getResumedCount() {
            return resumedCount;
        }

        public void setActivityCount(int activityCount) {
            this.activityCount = activityCount;
        }

        public Context getContext() {
            return context;
        }

        public void setResumedCount(int resumedCount) {
            this.resumedCount = resumedCount;
        }
    }
}
