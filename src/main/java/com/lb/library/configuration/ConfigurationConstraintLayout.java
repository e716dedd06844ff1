/*
 * A ConstraintLayout that passes its own view lifecycle events on to optional listeners. Attach
 * and detach go to the BottomOverlay listener with true or false. Configuration changes go to the
 * configuration listener. Size changes go to the size listener with the new width and height. Each
 * listener sits in one field and is replaced by the next setter call. While a field is null, only
 * the superclass handles that event.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConfigurationConstraintLayout extends ConstraintLayout {

    private BottomOverlay mOnAttachChangeListener;
    private OnConfigurationChangeListener mOnConfigurationChangeListener;
    private OnViewSizeChangeListener mOnViewSizeChangeListener;

    public ConfigurationConstraintLayout(Context context) {
        super(context);
    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ConfigurationConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mOnAttachChangeListener != null) {
            mOnAttachChangeListener.onAttachedChanged(this, true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mOnConfigurationChangeListener != null) {
            mOnConfigurationChangeListener.onViewConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach is reported before the superclass detach handling runs, so the listener sees the
        // view while it is still attached.
        if (mOnAttachChangeListener != null) {
            mOnAttachChangeListener.onAttachedChanged(this, false);
        }
        super.onDetachedFromWindow();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mOnViewSizeChangeListener != null) {
            // Only the new size is passed on; oldw and oldh are dropped.
            mOnViewSizeChangeListener.onViewSizeChanged(this, w, h);
        }

    }

    public void setOnAttachChangeListener(BottomOverlay onAttachChangeListener) {
        mOnAttachChangeListener = onAttachChangeListener;
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener onViewConfigurationChangeListener) {
        mOnConfigurationChangeListener = onViewConfigurationChangeListener;
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener onViewSizeChangeListener) {
        mOnViewSizeChangeListener = onViewSizeChangeListener;
    }

}
