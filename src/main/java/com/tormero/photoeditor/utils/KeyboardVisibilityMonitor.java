/*
 * Detects the soft keyboard by listening to global layout changes on the activity's decor view and
 * comparing the visible display frame height with the last recorded one. register builds a monitor
 * and keeps it in a static field; unregister removes that monitor's listener from the given
 * activity's view tree and clears the field, so it should be passed the same activity.
 */
package com.tormero.photoeditor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityMonitor {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private KeyboardVisibilityMonitor(Activity activity) {
        final View rootView = activity.getWindow().getDecorView();
        final Rect visibleFrame = new Rect();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);

                int height = visibleFrame.height();
                // A lastHeight of 0 means no height has been recorded yet, so the first layout
                // only stores a baseline.
                if (lastHeight != 0) {
                    if (lastHeight == height) {
                        return;
                    } else if (lastHeight - height <= 200) {

                        if (height - lastHeight > 200) {
                            if (callback != null) {
                                callback.onKeyboardHidden(height - lastHeight);
                            }
                            lastHeight = height;
                        }
                        return;
                    } else {

                        if (callback != null) {
                            callback.onKeyboardShown(lastHeight - height);
                        }

                    }
                }
                lastHeight = height;
            }
        };

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    private int lastHeight;

    private static KeyboardVisibilityMonitor instance;
    private KeyboardCallback callback;

    public static void unregister(Activity activity) {
        if (instance != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, KeyboardCallback callback) {
        instance = new KeyboardVisibilityMonitor(activity);
        instance.setCallback(callback);

    }

    private void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public interface KeyboardCallback {
        void onKeyboardShown(int heightDiff);


        void onKeyboardHidden(int heightDiff);

    }

}
