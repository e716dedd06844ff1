/*
 * Shows a toast as a TextView added to the activity's content FrameLayout. show first moves to the
 * main thread and skips finishing or destroyed activities. It then reuses the child with the
 * builder's view id or creates one, applies the style and then the location, and schedules the
 * hide task again. Because the same hide task is posted again, a repeated show restarts the timer
 * instead of stacking removals.
 */
package com.tormero.toast;

import android.app.Activity;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;

public class ToastShower {

    /**
     * Only direct children are scanned, and a child with this id is cast to ToastTextView.
     */
    private static ToastTextView findOrCreateToastView(Activity activity, FrameLayout decorView, int viewId) {
        ToastTextView view = null;
        for (int i = 0; i < decorView.getChildCount(); i++) {
            View child = decorView.getChildAt(i);
            int childId = child.getId();
            if (childId == viewId) {
                view = (ToastTextView) child;
                break;
            }
        }
        if (view == null) {
            view = new ToastTextView(activity);
            view.setId(viewId);
            // The style applied later in show may replace this size and padding.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = DensityUtils.dp2px(activity, 12);
            int paddingVertical = DensityUtils.dp2px(activity, 4);
            view.setPadding(padding, paddingVertical, padding, paddingVertical);
        }
        return view;
    }

    public static void show(ToastBuilder builder) {
        // Views may only be touched on the main thread
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Running show again on the main thread repeats all the checks there.
                    show(builder);
                }
            });
            return;
        }
        // isDestroyed exists only from API 17 onward, so older versions skip this check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (builder.getActivity().isFinishing() || builder.getActivity().isDestroyed()) {
                return;
            }
        }
        View contentView = builder.getActivity().findViewById(android.R.id.content);
        if (!(contentView instanceof FrameLayout)) {
            return;
        }
        FrameLayout decorView = (FrameLayout) contentView;
        ToastTextView view = findOrCreateToastView(builder.getActivity(), decorView, builder.getViewId());
        view.setText(builder.getMessage());
        // The style must come before the location, because DefaultToastLocation measures the view
        // and needs the text size, padding and icon already set.
        builder.getStyle().applyStyle(view);
        FrameLayout.LayoutParams params = builder.getLocation().layoutToast(decorView, view);
        // A reused view is still attached, so only its params are replaced.
        if (view.getParent() == null) {
            decorView.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
        // The view id also serves as the tag key, since setTag(int, Object) needs a resource id as
        // its key.
        ToastHideTask hideTask = (ToastHideTask) view.getTag(builder.getViewId());
        if (hideTask == null) {
            hideTask = new ToastHideTask(view);
            view.setTag(builder.getViewId(), hideTask);
        }
        // Cancelling first means a show repeated within the duration keeps the toast visible for a
        // full new duration.
        view.removeCallbacks(hideTask);
        view.postDelayed(hideTask, builder.getDurationMs());
    }
}
