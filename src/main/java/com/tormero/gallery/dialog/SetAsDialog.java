/*
 * Shows a full-width bottom sheet with four rows: home screen, lock screen, both, and open with.
 * Tapping a row closes the sheet and fires the matching listener method, so exactly one callback
 * runs per tap. The listener does the actual work; this class only routes the choice.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;

/**
 * Where to use an image: home screen, lock screen, both, or another app.
 */
public class SetAsDialog extends BaseDialog {

    public interface OnSetAsListener {
        void onHomeScreen();

        void onLockScreen();

        void onBothScreen();

        void onOtherApps();
    }

    private final OnSetAsListener listener;

    public SetAsDialog(Context context, OnSetAsListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Together with isMatchWidth, this asks BaseDialog to anchor the sheet to the bottom edge
     * across the full width.
     */
    @Override
    protected boolean isBottom() {
        return true;
    }

    @Override
    protected boolean isMatchWidth() {
        return true;
    }

    /**
     * The rows are added in the same order as the listener's methods, and each row is wired to one
     * method only.
     */
    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(R.string.gallery_set_as));
        DialogViews.item(root, mContext.getString(R.string.set_home_screen), false, v -> {
            // Dismissing before the callback means the sheet is already closing when the listener
            // starts, even if the listener opens another screen or dialog.
            dismiss();
            listener.onHomeScreen();
        });
        DialogViews.item(root, mContext.getString(R.string.set_lock_screen), false, v -> {
            dismiss();
            listener.onLockScreen();
        });
        DialogViews.item(root, mContext.getString(R.string.set_both_screen), false, v -> {
            dismiss();
            listener.onBothScreen();
        });
        DialogViews.item(root, mContext.getString(R.string.open_with), false, v -> {
            dismiss();
            listener.onOtherApps();
        });
        return root;
    }
}
