/*
 * Counts down against the uptime clock. countDown sets an end time and runs the tick at once, and
 * each tick shows the seconds left, rounded up, then reposts itself for the next whole-second
 * boundary. cancel drops the pending tick and the action; isRunning is true only while a non-null
 * action waits.
 */
package com.tormero.camera.model.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the seconds left of a countdown and runs the action when it reaches zero. A countdown of
 * zero or less runs the action at once.
 */
public class CountDownView extends AppCompatTextView {
    private Runnable mAction;
    private long mEndTime;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long left = mEndTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                finish();
            } else {
                // With 2300 ms left, the text is 3 and the next tick comes in 300 ms, when 2000 ms
                // remain.
                setText(String.valueOf((left + 999) / 1000));
                postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void countDown(int millis, Runnable action) {
        cancel();
        if (millis <= 0) {
            if (action != null) action.run();
            return;
        }
        mAction = action;
        mEndTime = SystemClock.uptimeMillis() + millis;
        setVisibility(View.VISIBLE);
        mTick.run();
    }

    private void finish() {
        // The action is taken before cancel clears the field, so it still runs, once.
        Runnable action = mAction;
        cancel();
        if (action != null) action.run();
    }

    public void cancel() {
        removeCallbacks(mTick);
        mAction = null;
        setText(null);
        setVisibility(View.GONE);
    }

    public boolean isRunning() {
        return mAction != null;
    }
}
