/*
 * Base for exit-dialog contents that builds its view once, lazily, through the subclass's
 * onCreateView.
 */
package com.tormero.adv.dialog.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class ExitDialogLayout {
    protected Context mContext;
    protected View mContentView;

    public ExitDialogLayout(Context context) {
        mContext = context;
    }

    public View getContentView(boolean isDarkTheme) {
        // Only the first call's isDarkTheme reaches onCreateView; later calls return the cached
        // view.
        if (mContentView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mContentView = onCreateView(inflater, isDarkTheme);
        }
        return mContentView;
    }

    protected abstract View onCreateView(LayoutInflater inflater, boolean isDarkTheme);

}
