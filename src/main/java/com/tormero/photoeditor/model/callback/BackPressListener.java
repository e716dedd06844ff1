/*
 * Callback contract for reacting to a back-press event.
 */
package com.tormero.photoeditor.model.callback;

public interface BackPressListener {
    void onBackPressed();
}
