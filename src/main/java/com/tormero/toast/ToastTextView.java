/*
 * TextView used for toasts inside the activity that removes itself from its parent when the
 * orientation changes, because its margins were computed for the old screen size.
 */
package com.tormero.toast;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.ViewBackgroundUtil;

public class ToastTextView extends AppCompatTextView {
    /**
     * Orientation at creation, compared against each later configuration change.
     */
    private int mOrientation;

    public ToastTextView(Context context) {
        super(context);
        Configuration configuration = context.getResources().getConfiguration();
        mOrientation = configuration.orientation;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;
        if (mOrientation != newOrientation) {
            mOrientation = newOrientation;
            // The toast is dropped when the screen rotates
            ViewBackgroundUtil.removeFromParent(this);
        }
    }
}
