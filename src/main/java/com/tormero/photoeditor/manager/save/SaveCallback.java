/*
 * Receives the result of saveBitmap: the success flag and the planned file path, or null when
 * storage is unavailable.
 */
package com.tormero.photoeditor.manager.save;

public interface SaveCallback {
    void onSaveFinished(boolean result, String dir);
}
