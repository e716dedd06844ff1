/*
 * Callback that receives one int result.
 */
package com.lb.library;

public interface IntCallback {
    public void onResult(int result);
}
