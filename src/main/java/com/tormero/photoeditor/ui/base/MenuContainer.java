/*
 * Wraps a FrameLayout that hosts one menu page and swallows every touch on it. The view's own
 * LayoutParams object is reused: height and bottomMargin are changed on it and then reapplied. The
 * public show flag is kept in step with visibility by callers, because this class never sets it.
 */
package com.tormero.photoeditor.ui.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MenuContainer implements View.OnTouchListener {
    protected FrameLayout containerView;
    protected FrameLayout.LayoutParams params;
    protected boolean show;

    public MenuContainer(FrameLayout containerView) {
        this.containerView = containerView;
        params = (FrameLayout.LayoutParams) this.containerView.getLayoutParams();
        this.containerView.setOnTouchListener(this);
    }

    public void addView(View pageView, int height) {
        containerView.addView(pageView);
        params.height = height;
        containerView.setLayoutParams(params);
    }

    public void hide() {
        containerView.setVisibility(View.GONE);
    }

    /**
     * A negative margin pushes the container below the parent's bottom edge; MenuSwitcher animates
     * it from minus the page height up to 0.
     */
    public void setLayoutParams(int bottomMargin) {
        params.bottomMargin = bottomMargin;
        containerView.setLayoutParams(params);
    }

    public void show() {
        containerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void removeView() {
        containerView.removeAllViews();
        params.height = 0;
        params.bottomMargin = 0;
        containerView.setLayoutParams(params);
    }
}
