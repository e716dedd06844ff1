/*
 * Strategy that returns the layout params placing a toast view within the content frame.
 */
package com.tormero.toast;

import android.widget.FrameLayout;
import android.widget.TextView;

public interface ToastLocation {
    FrameLayout.LayoutParams layoutToast(FrameLayout decorView, TextView view);
}
