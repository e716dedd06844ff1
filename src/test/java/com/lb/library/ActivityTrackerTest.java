/*
 * Robolectric test of the process-wide ActivityTracker. It records each lifecycle event as a
 * string holding the activity class, the state, and the started and live counts. It then starts
 * two activities and destroys the second, comparing the current activity, the tracked list and the
 * recorded strings with what is expected.
 */
package com.lb.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.tormero.base.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    private final List<String> events = new ArrayList<>();
    // The tracker is a process-wide singleton, so counts are taken relative to the first event.
    private int baseStarted;
    /**
     * Set to one less than the activity count at the first event, so that event reports live=1.
     */
    private int baseLive;

    private final LifecycleListener listener = new LifecycleListener() {
        @Override
        public void onLifecycleEvent(LifecycleSnapshot snapshot) {
            // Both baselines are fixed by the first event only.
            if (events.isEmpty()) {
                baseStarted = snapshot.getStartedCount();
                baseLive = snapshot.getActivityCount() - 1;
            }
            // The listener receives the base snapshot type and casts it to read the state number.
            int state = ((ActivityTracker.LifecycleSnapshot) snapshot).getState();
            events.add(snapshot.getContext().getClass().getSimpleName() + ":" + state
                    + " started=" + (snapshot.getStartedCount() - baseStarted) + " live=" + (snapshot.getActivityCount() - baseLive));
        }
    };

    @After
    public void removeListener() {
        // Removed after each test because the singleton outlives the test and would otherwise keep
        // recording into this instance.
        ActivityTracker.getInstance().removeLifecycleListener(listener);
    }

    @Test
    public void currentActivityAndListenersFollowActivitiesAsTheyStartAndFinish() {
        ActivityTracker tracker = ActivityTracker.getInstance();
        // BApplication registered the tracker when the application was created.
        assertSame(RuntimeEnvironment.getApplication(), tracker.getApplication());
        tracker.addLifecycleListener(listener);

        ActivityController<HostActivity> first = Robolectric.buildActivity(HostActivity.class).setup();
        assertSame(first.get(), tracker.getCurrentActivity());
        ActivityController<HostActivity.Second> second = Robolectric.buildActivity(HostActivity.Second.class).setup();
        assertSame(second.get(), tracker.getCurrentActivity());

        second.pause().stop().destroy();
        // Once the second activity is destroyed, the current activity falls back to the first, and
        // the second leaves the tracked list.
        assertSame(first.get(), tracker.getCurrentActivity());
        assertFalse(tracker.getActivities().contains(second.get()));

        // Expected: two events for each started activity, then two for the second as it stops and
        // is destroyed. In those last two, started drops back to 1, and then live drops to 1.
        assertEquals(List.of(
                "HostActivity:1 started=0 live=1", "HostActivity:2 started=1 live=1",
                "Second:1 started=1 live=2", "Second:2 started=2 live=2",
                "Second:5 started=1 live=2", "Second:6 started=1 live=1"), events);
    }
}
