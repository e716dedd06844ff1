package com.lb.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

public class ViewUtil {

    public interface ViewFilter<T extends View> {
        boolean accept(T view);
    }

    /**
     * 启用或禁用 view 和它的子视图；filter 接受的视图被跳过，filter 为 null 时全部改动。
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> void setViewEnabled(View view, boolean enabled, ViewFilter<T> filter) {
        if (filter == null || !filter.accept((T) view)) {
            view.setEnabled(enabled);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled, filter);
            }
        }
    }

    /**
     * 已布局时立即执行，否则等到下一次布局完成。
     */
    public static void runWhenLaidOut(final View view, final Runnable runnable) {
        if (ViewCompat.isLaidOut(view)) {
            runnable.run();
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    view.removeOnLayoutChangeListener(this);
                    runnable.run();
                }
            });
        }
    }
}
