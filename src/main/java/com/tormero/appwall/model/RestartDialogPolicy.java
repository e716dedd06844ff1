/*
 * Lets callers decide whether a restart dialog may show when an activity reopens.
 */
package com.tormero.appwall.model;

import android.app.Activity;

/**
 * 是否显示重新开始弹框的策略
 */
public interface RestartDialogPolicy {
    boolean canShowRestartDialogWhenReopen(Activity activityContext);
}
