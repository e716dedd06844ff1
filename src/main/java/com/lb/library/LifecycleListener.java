/*
 * Adapter: the default method casts the tracker's snapshot to this package's LifecycleSnapshot and
 * forwards it to the overload that implementers write.
 */
package com.lb.library;

/**
 * 以 {@link LifecycleSnapshot} 接收事件的 {@link ActivityTracker.LifecycleListener}。
 */
public interface LifecycleListener extends ActivityTracker.LifecycleListener {

    void onLifecycleEvent(LifecycleSnapshot snapshot);

    @Override
    default void onLifecycleEvent(ActivityTracker.LifecycleSnapshot snapshot) {
        // The cast throws ClassCastException if the snapshot does not implement LifecycleSnapshot.
        onLifecycleEvent((LifecycleSnapshot) snapshot);
    }
}
