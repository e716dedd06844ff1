/*
 * Shows toasts so that only the newest one is visible: each show cancels the previous toast kept
 * in a shared static field, and the new one is created on the main thread. On API 25 and up, each
 * toast's internal handler is swapped by reflection for a wrapper that swallows exceptions raised
 * while its messages are dispatched.
 */
package com.lb.library;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    public static Toast lastToast;

    public static void showWithDuration(final Context context, int resId, final int duration) {
        showOnMainThread(context, duration, context.getResources().getString(resId));
    }

    public static void showShort(final Context context, int resId) {
        showOnMainThread(context, Toast.LENGTH_SHORT, context.getResources().getString(resId));
    }

    public static void showLong(final Context context, int resId) {
        showOnMainThread(context, Toast.LENGTH_LONG, context.getResources().getString(resId));
    }

    public static void showShort(final Context context, final CharSequence cs) {
        showOnMainThread(context, Toast.LENGTH_SHORT, cs);
    }

    public static void showLong(final Context context, final CharSequence cs) {
        showOnMainThread(context, Toast.LENGTH_LONG, cs);
    }

    public static void showOnMainThread(final Context context, final int duration, final CharSequence cs) {
        // Calls from the main thread show at once; calls from other threads are posted through
        // MainThreadRunner.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastNow(context, duration, cs);
        } else {
            MainThreadRunner.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    showToastNow(context, duration, cs);
                }
            });
        }
    }

    public static void showRepeating(Context context, int resId, int duration) {
        // Shows with the long length now and again after the given delay. It does not touch
        // lastToast, so later toasts do not cancel it.
        final Toast toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG);
        hookToastHandler(toast);
        toast.show();
        MainThreadRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, duration);
    }

    private static void showToastNow(Context context, int duration, CharSequence cs) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        // The application context keeps the static field from holding an Activity; text and
        // duration are set afterwards.
        lastToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);

        hookToastHandler(lastToast);

        lastToast.setDuration(duration);
        lastToast.setText(cs);
        lastToast.show();
    }

    public static void hookToastHandler(Toast toast) {
        // Wraps the toast's internal handler so exceptions thrown while dispatching are swallowed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                // Any failure of these reflective steps is ignored, and the toast keeps its
                // original handler.
                Field mTN = Toast.class.getDeclaredField("mTN");
                mTN.setAccessible(true);

                // mHandler is looked up on the declared type of mTN, then replaced on the object
                // held by this toast.
                Field mTNField = mTN.getType().getDeclaredField("mHandler");
                mTNField.setAccessible(true);

                Object mTNObject = mTN.get(toast);
                Handler h = (Handler) mTNField.get(mTNObject);

                mTNField.set(mTNObject, new SafeToastHandler(h));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Forwards messages to the original handler's handleMessage. dispatchMessage wraps the normal
     * dispatch, so an exception from either path is dropped.
     */
    private static class SafeToastHandler extends Handler {
        private Handler target;

        public SafeToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {

            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
