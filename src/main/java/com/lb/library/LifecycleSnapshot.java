/*
 * Read-only data for one lifecycle event, passed to LifecycleListener.
 */
package com.lb.library;

import android.content.Context;

/**
 * 生命周期事件的只读视图，由 {@link ActivityTracker.LifecycleSnapshot} 实现。
 */
public interface LifecycleSnapshot {

    Context getContext();

    int getActivityCount();

    int getStartedCount();
}
