/*
 * Returns the shared MainThreadRunner singleton.
 */
package com.lb.library;

public class MainThreadExecutor {

    public static MainThreadRunner get() {
        return MainThreadRunner.getInstance();
    }
}
