/*
 * Keeps the icon's tint and an optional companion view in step with the selected state.
 * setSelected, setColorEnabled and setBackgroundView each end in refreshColor, which recomputes
 * both from scratch. The accent colour is read from ThemeManager's current theme at each refresh.
 */
package com.tormero.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.tormero.base.theme.ThemeManager;

/**
 * A check or switch icon: when selected and its colour is enabled it is tinted with the theme's
 * accent colour and its background view shows.
 */
public class ColorImageView extends AppCompatImageView {

    private View backgroundView;
    /**
     * Defaults to true, so selection alone is enough to tint the icon.
     */
    private boolean colorEnabled = true;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundView(View view) {
        this.backgroundView = view;
        refreshColor();
    }

    public void setColorEnabled(boolean enabled) {
        this.colorEnabled = enabled;
        refreshColor();
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first means isSelected() inside refreshColor already reports the new
        // state.
        super.setSelected(selected);
        refreshColor();
    }

    private void refreshColor() {
        boolean on = colorEnabled && isSelected();
        if (on) {
            setColorFilter(ThemeManager.getInstance().getTheme().getAccentColor());
        } else {
            clearColorFilter();
        }
        if (backgroundView != null) {
            // INVISIBLE rather than GONE keeps the view's layout space, so toggling does not shift
            // neighbours.
            backgroundView.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
