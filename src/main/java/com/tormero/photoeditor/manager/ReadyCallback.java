/*
 * Single-method callback stored by PhotoEditorManager.init and returned by getCallback.
 */
package com.tormero.photoeditor.manager;

public interface ReadyCallback {
    void onReady();
}
