/*
 * Callback that receives an UpdateFlag as the result of an update check.
 */
package com.tormero.update;

public interface UpdateCheckListener {
    void onCheckUpdateResult(UpdateFlag result);
}
