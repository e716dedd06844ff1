/*
 * Checks that the receiver manager turns a locale broadcast into a refresh event only while its
 * activity count is above zero. The test subscribes itself to the main-thread bus and counts the
 * ImageRef events it gets: one after a broadcast with a count of one, and still one after a second
 * broadcast once the count drops to zero.
 */
package com.tormero.gallery;

import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.image2.ImageRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateLocaleReceiversTest {

    /**
     * Filled by onRefresh, so its size is the number of refresh events posted on the bus.
     */
    private final List<ImageRef> refreshes = new ArrayList<>();

    @Subscribe
    public void onRefresh(ImageRef ref) {
        refreshes.add(ref);
    }

    @Test
    public void localeChangeRefreshesWhileAnActivityLives() {
        GalleryTestSupport.setUp();
        // setUp clears the bus singleton, so the test registers only after it.
        MainThreadBus.getInstance().register(this);
        ReceiverManager receivers = new ReceiverManager();

        receivers.onActivityCountChanged(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Runs the main looper so the broadcast and the bus post it causes are handled before the
        // count is read.
        GalleryTestSupport.idle();
        assertEquals(1, refreshes.size());

        receivers.onActivityCountChanged(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        GalleryTestSupport.idle();
        // Still one: with no activity counted, the second broadcast posted nothing.
        assertEquals(1, refreshes.size());
        MainThreadBus.getInstance().unregister(this);
    }
}
