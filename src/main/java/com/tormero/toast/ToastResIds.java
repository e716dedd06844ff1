/*
 * Holds the view id from the app's R class, under which the toast view is added and later found
 * again.
 */
package com.tormero.toast;

import com.tormero.beautycam.R;

public final class ToastResIds {
    public static final class ToastIdHolder {
        public static final int toastViewId;

        static {
            toastViewId = R.id.toast_default_view_id;
        }
    }
}
