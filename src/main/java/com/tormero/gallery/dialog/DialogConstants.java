package com.tormero.gallery.dialog;

import android.view.Gravity;

/**
 * Shared dialog settings.
 */
public class DialogConstants {

    /** Where centred (not bottom) dialogs sit. */
    public static final int GRAVITY = Gravity.CENTER;
}
