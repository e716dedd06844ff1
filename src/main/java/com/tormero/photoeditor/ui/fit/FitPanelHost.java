/*
 * Shows one panel view at a time in a container that consumes all touches. show stores the back
 * listener and adds the view. dismiss runs that listener, hides the container and removes child 0,
 * and it returns false when nothing is shown so a caller can fall back to default back handling.
 */
package com.tormero.photoeditor.ui.fit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tormero.photoeditor.model.callback.BackPressListener;

public class FitPanelHost {
    private final FrameLayout container;
    private BackPressListener backListener;

    public FitPanelHost(FrameLayout container) {
        this.container = container;
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops taps from reaching the views behind the open panel.
                return true;
            }
        });
    }

    public void show(BackPressListener listener, View rootView) {
        backListener = listener;
        container.addView(rootView);
        container.setVisibility(View.VISIBLE);
    }

    public boolean dismiss() {
        View rootView = container.getChildAt(0);
        if (rootView != null) {
            if (backListener != null) {
                backListener.onBackPressed();
            }
            container.setVisibility(View.GONE);
            container.removeView(rootView);
            return true;
        }
        return false;
    }
}
