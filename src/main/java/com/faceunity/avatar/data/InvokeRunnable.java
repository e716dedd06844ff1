package com.faceunity.avatar.data;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each call to run() invokes the stored callback once.
 */
final class InvokeRunnable implements Runnable {
    private final Function0 callback;

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(), "invoke(...)");
    }

    InvokeRunnable(Function0 callback) {
        this.callback = callback;
    }
}
