/*
 * Shows a string resource as a toast through ToastUtils.showOnMainThread, mapping milliseconds to
 * Toast's two lengths: 1500 gives LENGTH_SHORT, and 2000 or more gives LENGTH_LONG.
 */
package com.lb.library;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * @param duration 毫秒；不到 2 秒用短时长
     */
    public static void show(Context context, int resId, int duration) {
        ToastUtils.showOnMainThread(context, duration < 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG, context.getString(resId));
    }
}
