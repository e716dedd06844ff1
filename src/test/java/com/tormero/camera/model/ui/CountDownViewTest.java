/*
 * Runs the self-timer view on a paused main looper, so time moves only when the test advances it,
 * and counts the shot callbacks. A three-second countdown shows 3, then 2 after one second, and
 * fires exactly once a little past three seconds. A cancelled countdown fires nothing within four
 * seconds, and a zero countdown fires at once.
 */
package com.tormero.camera.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The self-timer: the shot runs when the countdown ends, a cancelled countdown never shoots.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CountDownViewTest {

    @Test
    public void shotRunsWhenTheCountdownEndsAndNotAfterCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownView view = new CountDownView(activity);
        activity.setContentView(view);
        AtomicInteger shots = new AtomicInteger();

        view.countDown(3000, shots::incrementAndGet);
        assertTrue(view.isRunning());
        assertEquals("3", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2", view.getText().toString());
        // 2100 ms more takes the clock to 3.1 s, past the end, with a margin for the final tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, shots.get());
        assertFalse(view.isRunning());

        view.countDown(3000, shots::incrementAndGet);
        view.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, shots.get());

        // Without a timer the shot runs at once.
        view.countDown(0, shots::incrementAndGet);
        // No looper idle comes before this check, so a count of 2 shows that the zero-delay shot
        // runs synchronously.
        assertEquals(2, shots.get());
    }
}
