/*
 * A vertical toolbar container that holds a status-bar Space and a Toolbar with its own title
 * TextView, colored from the current AppTheme. onFinishInflate picks up those children, and
 * attachToActivity installs the Toolbar as an activity's support action bar with a title and
 * navigation icon. While attached, ThemeManager changes recolor the background, titles and icons
 * unless setColorEnable(false) was called. mActionBar stays null until attachToActivity runs, and
 * until then setSubTitle writes to the Toolbar directly.
 */
package com.tormero.gallery.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.ScreenUtils;
import com.lb.library.StatusBarUtil;
import com.tormero.base.theme.OnThemeChangedListener;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.module.theme.AppTheme;

/**
 * 自定义Toolbar视图
 *
 */
public class CustomToolbarLayout extends LinearLayout implements OnThemeChangedListener {

    private Space mStatusSpace;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private TextView mTitleView;

    private boolean mColorEnable = true;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.layout_custom_toolbar, this);
    }

    /**
     * Sizes a status-bar spacer to the status bar height when enable is true and to zero height
     * otherwise, using LinearLayout.LayoutParams with match-parent width. Nothing happens below
     * KitKat or for a null view.
     */
    public static void setStatusSpaceEnabled(View statusView, boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        LayoutParams params = null;
        if (enable && statusView != null) {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(statusView.getContext()));
        } else {
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        if(statusView != null){
            statusView.setLayoutParams(params);
        }
    }

    public void addViewToToolbar(View view, ViewGroup.LayoutParams params) {
        mToolbar.addView(view, params);
    }

    public void attachToActivity(final BaseActivity activity, int stringId) {
        attachToActivity(activity, activity.getString(stringId));
    }

    /**
     * Defaults to the vector_back icon, whose click calls the activity's onBackPressed.
     */
    public void attachToActivity(final BaseActivity activity, String title) {
        attachToActivity(activity, title, R.drawable.vector_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * The Toolbar's own title is blanked so that only mTitleView shows text. An iconResId of 0
     * keeps the current navigation icon and listener. The theme is applied last so that the icon
     * just set gets tinted.
     */
    public void attachToActivity(final BaseActivity activity, String title, int iconResId, OnClickListener listener) {
        StatusBarUtil.adjustViewForStatusBar(mStatusSpace);
        mTitleView.setText(title);
        mToolbar.setTitle("");
        activity.setSupportActionBar(mToolbar);
        mActionBar = activity.getSupportActionBar();
        if (iconResId != 0) {
            mToolbar.setNavigationIcon(iconResId);
            mToolbar.setNavigationOnClickListener(listener);
        }
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void inflateMenu(int menuId) {
        if (mToolbar != null) {
            // Clearing first keeps repeated calls from stacking menu items.
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(menuId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on the layout's order: child 0 must be the Space and child 1 the Toolbar, or
        // these casts fail.
        mStatusSpace = (Space) getChildAt(0);
        mToolbar = (Toolbar) getChildAt(1);
        mToolbar.setTitleTextAppearance(getContext(), R.style.AppToolbar_Title);
        mTitleView = mToolbar.findViewById(R.id.title_name);
    }

    @Override
    public void onThemeChanged(Theme newTheme) {
        if (!mColorEnable) {
            return;
        }
        AppTheme theme = (AppTheme) newTheme;
        setBackground(theme.getBackgroundDrawable());
        if (mToolbar != null) {
            // The accent color tints both titles and the navigation and overflow icons, and each
            // filtered icon is set back on the Toolbar. Popup menus use the dark style when the
            // theme has blur enabled.
            int color = newTheme.getAccentColor();
            mToolbar.setTitleTextColor(color);
            mTitleView.setTextColor(color);

            Drawable drawable = mToolbar.getNavigationIcon();
            if (drawable != null) {
                drawable.setColorFilter(new LightingColorFilter(color, 1));
                mToolbar.setNavigationIcon(drawable);
            }
            drawable = mToolbar.getOverflowIcon();
            if(drawable != null){
                drawable.setColorFilter(new LightingColorFilter(color, 1));
                mToolbar.setOverflowIcon(drawable);
            }
            mToolbar.setPopupTheme(newTheme.isBlurEnabled() ? R.style.AppToolbarPopup_Dark :
                    R.style.AppToolbarPopup_Light);
        }
    }

    /**
     * Does not reapply the theme. The new setting takes effect at the next onThemeChanged.
     */
    public void setColorEnable(boolean enable) {
        mColorEnable = enable;
    }

    public void setNavigationIcon(int ResId) {
        mToolbar.setNavigationIcon(ResId);
    }

    public void setSubTitle(String subtitle) {
        if (mActionBar != null) {
            mActionBar.setSubtitle(subtitle);
        } else {
            mToolbar.setSubtitle(subtitle);
        }
    }

    public void setTitle(String title) {
        // Only the custom title view changes, and the Toolbar's own title stays blank.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }
}
