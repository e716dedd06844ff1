/*
 * Checks the AppWallAnimLayout carousel with two stored gifts. It first reports the music gift and
 * switches to the weather gift after five seconds of looper time. A tap then starts an activity
 * whose data is the shown gift's icon URL. The activity is driven step by step, so the carousel is
 * its content before the activity starts and becomes visible.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GiftCarouselTest {

    private static void tap(AppWallAnimLayout view) {
        // Down and up share one time and the point (1, 1) with no meta state, so the pair reads as
        // a tap with no movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void carouselShowsGiftsInTurnAndTapOpensTheShownOne() throws Exception {
        Application app = AppWallTestSupport.freshApp();
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"),
                AppWallTestSupport.gift("com.example.weather", "weather"));
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        AppWallAnimLayout carousel = new AppWallAnimLayout(activity, Robolectric.buildAttributeSet().build());
        final GiftEntity[] shown = new GiftEntity[1];
        // The listener stores each gift the carousel reports, so shown[0] always holds the latest
        // one.
        carousel.setOnGiftChangedListener(gift -> shown[0] = gift);
        activity.setContentView(carousel);
        controller.start().resume().visible();
        // Robolectric keeps the window's visibility at GONE; tell the view its window shows.
        carousel.dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper();
        // The first gift stored, with index 0, is expected to be shown first.
        assertEquals("com.example.music", shown[0].getPackageName());

        // Each gift stays for the carousel's show count (5 s by default).
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("com.example.weather", shown[0].getPackageName());

        tap(carousel);
        // The expected data is the weather gift's icon URL as built by AppWallTestSupport.gift,
        // not its click URL, which holds "weather".
        assertEquals("https://play.google.com/store/apps/details?id=com.example.weather",
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
