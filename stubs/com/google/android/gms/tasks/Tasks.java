// Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks): completed tasks only.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    /**
     * A null exception is accepted here and gives a task whose success listeners receive null,
     * whereas the real Tasks.forException rejects null.
     */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<>(null, e);
    }

    /**
     * Like the real library, listeners run on the main thread, after the call that added them.
     */
    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            if (exception != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
            return this;
        }
    }
}
