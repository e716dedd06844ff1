package com.faceunity.avatar.data;

import a.c.a.a_2;
import a.c.b.i;

/**
 * Each call to run() invokes the stored callback's a() once.
 */
final class InvokeRunnable implements Runnable {
    private final a_2 callback;

    @Override
    public final void run() {
        i.a(this.callback.a(), "invoke(...)");
    }

    InvokeRunnable(a_2 callback) {
        this.callback = callback;
    }
}
