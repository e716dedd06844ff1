/*
 * A scroll view that stores its latest vertical scroll offset on every scroll change, for callers
 * to read through getScrollTopPosition. The value is 0 until the first scroll.
 */
package com.tormero.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SettingScrollView extends ScrollView {
    private int scrollTopPosition = 0;

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public int getScrollTopPosition() {
        return scrollTopPosition;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollTopPosition = t;
    }

}
