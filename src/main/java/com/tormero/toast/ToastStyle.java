/*
 * Strategy that sets a toast TextView's look before it is laid out.
 */
package com.tormero.toast;

import android.widget.TextView;

public interface ToastStyle {
    void applyStyle(TextView view);
}
