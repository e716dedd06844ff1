/*
 * Runs a task on the main looper once per period. start posts the first tick one period ahead, and
 * each tick runs the task and then reposts itself while running is set. stop clears both the flag
 * and any pending tick.
 */
package com.tormero.appwall.model.switcher;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the switch task on the main thread every showCount seconds while started.
 */
public class CarouselScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final long period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            if (running) {
                handler.postDelayed(this, period);
            }
        }
    };

    public CarouselScheduler(Runnable task, int showCount) {
        this.task = task;
        // A showCount below 1 becomes 1, so 0 gives 1000 ms and 5 gives 5000 ms.
        this.period = Math.max(1, showCount) * 1000L;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, period);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * A running schedule starts its period again.
     */
    public void reset() {
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, period);
        }
    }
}
