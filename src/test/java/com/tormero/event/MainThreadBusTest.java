/*
 * Checks that MainThreadBus defers a post made on a worker thread to the main looper, and delivers
 * it only when that looper is idled. A post made on the main thread is delivered at once. Receiver
 * records each event together with the thread it arrived on, and it is unregistered in a finally
 * block because the bus instance outlives the test.
 */
package com.tormero.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainThreadBusTest {

    public static class Receiver {
        final List<String> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void postFromAWorkerIsDeliveredOnTheMainThread() throws Exception {
        Receiver receiver = new Receiver();
        MainThreadBus.getInstance().register(receiver);
        try {
            Thread worker = new Thread(() -> MainThreadBus.getInstance().post("from worker"));
            worker.start();
            // join makes sure the post call has returned, so the empty list that follows shows
            // delivery was queued rather than lost or done inline.
            worker.join();
            assertTrue(receiver.events.isEmpty());

            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, receiver.events.size());
            // The single event must have run on the main looper's thread, not on the worker.
            assertSame(Looper.getMainLooper().getThread(), receiver.threads.get(0));

            // On the main thread the event is delivered at once, through the same bus AppBus hands out.
            AppBus.getInstance().post("from main");
            // No idle separates the post from this check, so the event must already have been
            // delivered inline.
            assertEquals("from main", receiver.events.get(1));
        } finally {
            MainThreadBus.getInstance().unregister(receiver);
        }
    }
}
