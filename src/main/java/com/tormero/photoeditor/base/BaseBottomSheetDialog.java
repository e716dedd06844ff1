/*
 * Base for bottom sheet dialogs whose content is built in the constructor: it inflates the
 * subclass layout, sizes it, gives it a background with rounded top corners, lets the subclass
 * bind its views and then sets it as content. The size, colour, radius and navigation bar hooks
 * are all called during construction, so overrides must not rely on subclass fields assigned after
 * super returns. On start the sheet opens fully expanded and skips the collapsed state when
 * dragged down.
 */
package com.tormero.photoeditor.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lb.library.StatusBarUtil;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.utils.GradientDrawables;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {

    protected AppCompatActivity mActivity;

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context, R.style.BottomSheetDialogTheme);
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        mActivity = (AppCompatActivity) context;
        setSystemUiFlags();

        // Inflated without a parent, so the layout params are set by hand next.
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);

        ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(getWidth(), getHeight());

        contentView.setLayoutParams(pm);
        contentView.setBackground(createBackground());
        bindView(contentView);
        setContentView(contentView);
    }

    protected abstract void bindView(View contentView);

    protected Drawable createBackground() {
        int radius = getBackgroundRadius();
        float r = radius;
        // Only the top corners are rounded
        float[] radii = {r, r, r, r, 0, 0, 0, 0};
        return GradientDrawables.createCornerRadiiSolid(getBackgroundColor(), radii);
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    protected int getBackgroundRadius() {
        // With the default radius of 0 the background is a plain filled rectangle.
        return 0;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected abstract int getLayoutId();

    protected int getWidth() {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so by default the sheet spans the full
        // width.
        return -1;
    }

    protected boolean isBlackNavigationIcon() {
        return true;
    }

    protected int navigationColor() {
        return Color.WHITE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        BottomSheetBehavior mBehavior = getBehavior();
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setSkipCollapsed(true);
    }

    protected void setSystemUiFlags() {
        StatusBarUtil.setNavigationBarColor(getWindow(), navigationColor(), isBlackNavigationIcon());
    }
}
