/*
 * Callback that receives one long id as its result.
 */
package com.faceunity.callback;

public interface IdCallback {

    void onResult(long id);
}
