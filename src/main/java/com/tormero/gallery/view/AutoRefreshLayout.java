/*
 * A pull-to-refresh container that asks AlbumManager to refresh on a swipe down and takes its
 * spinner colors from the current AppTheme. It listens to ThemeManager only while attached. Its
 * nested scrolling is altered so the pull gesture is held back in select mode and while the bound
 * FastBarRecyclerView reports its thumb pressed.
 */
package com.tormero.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormero.base.theme.OnThemeChangedListener;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.view.recyclerview.FastBarRecyclerView;

public class AutoRefreshLayout extends SwipeRefreshLayout implements OnThemeChangedListener {

    private FastBarRecyclerView mRecyclerView;

    private boolean isSelectModel;

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRefreshLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnRefreshListener(() -> AlbumManager.getInstance().refresh());
    }

    /**
     * The thumb check in onNestedScroll needs this call. Without it, leftover scroll outside
     * select mode always passes through.
     */
    public void bindWithRecyclerView(FastBarRecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addListener(this);
        // The current colors are applied on attach, so a theme change made while detached still
        // shows.
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Passing 0 as dyUnconsumed hides the child's leftover vertical scroll from
        // SwipeRefreshLayout, which uses it to start a pull. This way, scrolling past the top in
        // select mode or while dragging the fast-scroll thumb does not reveal the spinner.
        if (isSelectModel) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, 0);
        } else {
            if (mRecyclerView != null) {
                if (mRecyclerView.isThumbPress()) {
                    super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, 0);
                } else {
                    super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                }
            } else {
                super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme newTheme) {
        // Reads the theme from ThemeManager, not from newTheme.
        setColorSchemeColors(((AppTheme) ThemeManager.getInstance().getTheme()).getRefreshColor());
    }

    public void setSelectModel(boolean selectModel) {
        this.isSelectModel = selectModel;
        // Also disables the layout, so swipe refresh is off for the whole of select mode.
        this.setEnabled(!isSelectModel);
    }
}
