/*
 * Collects what ToastShower needs for one toast: the host activity, message, duration, placement,
 * style, and the view id used to find and reuse the toast view. If location, style or view id were
 * never set, they fall back to DefaultToastLocation, DefaultToastStyle and the ToastResIds id,
 * created on the first get.
 */
package com.tormero.toast;

import android.app.Activity;

public class ToastBuilder {
    private final Activity activity;
    private String message;
    private int durationMs;
    private ToastLocation location;
    private int viewId;
    private ToastStyle style;

    public ToastBuilder(Activity activity) {
        this.activity = activity;
        // Two seconds pass before the hide task removes the view.
        durationMs = 2000;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public ToastBuilder setMessage(int resId) {
        // The string is resolved right away from the activity's resources.
        message = activity.getString(resId);
        return this;
    }

    public ToastBuilder setLocation(ToastLocation location) {
        this.location = location;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getMessage() {
        return message;
    }

    public ToastLocation getLocation() {
        if (location == null) {
            location = new DefaultToastLocation();
        }
        return location;
    }

    public ToastStyle getStyle() {
        if (style == null) {
            style = new DefaultToastStyle();
        }
        return style;
    }

    public int getViewId() {
        // A view id of 0 counts as unset and is replaced by the shared toast id.
        if (viewId == 0) {
            viewId = ToastResIds.ToastIdHolder.toastViewId;
        }
        return viewId;
    }
}
