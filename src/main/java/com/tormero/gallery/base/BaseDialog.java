/*
 * Sets up the window of every app dialog before showing a subclass view. onCreate takes
 * background, gravity, dim, animation and width from overridable hooks, then installs the view
 * from getContentView. isBottom controls both gravity and animation, while isMatchWidth controls
 * both background and width. When the view's root_layout is a ConfigurationLinearLayout, each
 * configuration change resizes the window through setWidthAndHeight.
 */
package com.tormero.gallery.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.ScreenUtils;
import com.lb.library.configuration.ConfigurationLinearLayout;
import com.lb.library.configuration.OnConfigurationChangeListener;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.gallery.dialog.DialogConstants;

public abstract class BaseDialog extends AlertDialog {
    protected Context mContext;
    protected View mContentView;

    protected BaseDialog(Context context) {
        super(context);
        // Kept for the screen-size lookups in the configuration listener.
        mContext = context;
    }

    protected BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Full-width dialogs get plain white; others take the current theme's accent drawable,
            // read once at creation.
            window.setBackgroundDrawable(
                    isMatchWidth() ? new ColorDrawable(Color.WHITE) : ThemeManager.getInstance().getTheme().getAccentDrawable()
            );

            LayoutParams params = window.getAttributes();
            params.gravity = isBottom() ? Gravity.BOTTOM : DialogConstants.GRAVITY;
            params.dimAmount = getDimAmount();
            params.windowAnimations = getWindowAnimations();

            // Only the width is forced; the height keeps what the window attributes already held.
            if (isMatchWidth()) {
                params.width = LayoutParams.MATCH_PARENT;
            }

            if (isShowSoftInput()) {
                params.softInputMode = LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }

            window.setAttributes(params);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the input method show over dialogs that contain
            // text fields.
            window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // isCanceledOnTouchOutside always returns true, so every dialog here is cancelable.
        setCancelable(isCanceledOnTouchOutside());
        // getContentView is called once here and must not return null, because findViewById is
        // called on its result right away.
        mContentView = getContentView();
        View rootLayout = mContentView.findViewById(R.id.root_layout);
        if (rootLayout instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) rootLayout).setOnConfigurationChangeListener(new OnConfigurationChangeListener() {
                @Override
                public void onViewConfigurationChanged(Configuration newConfig) {
                    // Uses the shorter screen side, so the width stays the same after rotation;
                    // for example 1080x2340 gives 1080 either way. Full-width dialogs ignore it.
                    int width = Math.min(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext));
                    int height = LayoutParams.WRAP_CONTENT;
                    width = isMatchWidth() ? LayoutParams.MATCH_PARENT : width;
                    setWidthAndHeight(width, height);
                }
            });
        }
        setContentView(mContentView);
    }

    private boolean isCanceledOnTouchOutside() {
        return true;
    }

    protected int getWindowAnimations() {
        return isBottom() ? R.style.dialog_bottom_anim_style : R.style.libfile_dialog_anim_scale_style;
    }

    protected boolean isMatchWidth() {
        return false;
    }

    protected boolean isShowSoftInput() {
        return false;
    }

    protected boolean isBottom() {
        return false;
    }

    protected abstract View getContentView();

    protected float getDimAmount() {
        return 0.2f;
    }

    /**
     * Writes both sizes in one attributes update and does nothing when the dialog has no window.
     */
    public void setWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
    }

    @Override
    public void dismiss() {
        // Any exception from dismiss is printed and swallowed instead of reaching the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
