/*
 * One-way flag whose reads and writes are locked: markDone sets it, nothing clears it, and each
 * call locks separately.
 */
package com.lb.library;

public class OneTimeFlag {
    private boolean done;

    public OneTimeFlag() {
        done = false;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public synchronized void markDone() {
        done = true;
    }
}
