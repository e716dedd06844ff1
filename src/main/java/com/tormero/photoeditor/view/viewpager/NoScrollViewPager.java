package com.tormero.photoeditor.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe can be switched off; page changes then come only from setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = true;
    private boolean animation = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * With false, setCurrentItem(int) jumps to the page without the smooth scroll.
     */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
