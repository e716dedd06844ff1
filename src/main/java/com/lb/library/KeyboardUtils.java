/*
 * Shows or hides the soft keyboard for a view through InputMethodManager; showKeyboard and
 * hideKeyboard call the soft-input methods.
 */
package com.lb.library;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus comes first because the input method serves only the focused view;
            // SHOW_IMPLICIT is a request the system may decline.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by window token, so any view in the same window works; a detached view
            // has a null token and nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view, Context context) {
        showSoftInput(view, context);
    }

    public static void hideKeyboard(View view, Context context) {
        hideSoftInput(view, context);
    }
}
