/*
 * Tests the gift wall activity in its apps and games modes, with two gifts stored before each
 * test. open builds the activity from an intent that carries a type extra. firstItem forces the
 * grid to lay out its rows, and storedClicks polls the database for the click written after a tap.
 * Each test checks the grid's count, the first item's title, the store intent that the tap starts,
 * and that the stored click count is 1.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.tormero.appwall.display.GiftActivity;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.beautycam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GiftWallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is kept because taps start the store intent in a way that is read from
        // the application's shadow.
        app = AppWallTestSupport.freshApp();
        AppWallTestSupport.storeGifts(AppWallTestSupport.gift("com.example.music", "music"),
                AppWallTestSupport.gift("com.example.weather", "weather"));
    }

    private GiftActivity open(int type) {
        Intent intent = new Intent(app, GiftActivity.class).putExtra("type", type);
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup, so that the stored gifts reach the
        // grid.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Robolectric does not lay out the grid by itself. On each pass the grid is measured at an
     * exact width of 1080 px with free height and laid out at that size. This repeats until a
     * child row appears or 100 passes, about 2 s, run out; a null result then makes the title
     * lookup fail.
     */
    private static View firstItem(GridView grid) throws InterruptedException {
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        }
        return grid.getChildAt(0);
    }

    private int storedClicks(String packageName) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Reads the gifts stored under "1" on each pass. A position above 0 for the package
            // means the tap's click was written, and that position is returned as the count. After
            // 100 passes of 20 ms it gives up and returns 0.
            for (GiftEntity gift : GiftDBManager.getInstance().loadGifts(app, "1")) {
                if (packageName.equals(gift.getPackageName()) && gift.getPosition() > 0) {
                    return gift.getPosition();
                }
            }
            Thread.sleep(20);
        }
        return 0;
    }

    @Test
    public void appsTabListsGiftsAndTapOpensStoreAndRecordsClick() throws Exception {
        GiftActivity activity = open(GiftActivity.OPEN_TYPE_APP);
        GridView grid = activity.findViewById(R.id.gift_grid_first);
        assertEquals(2, grid.getAdapter().getCount());
        View item = firstItem(grid);
        assertEquals("Music", ((TextView) item.findViewById(R.id.awall_adv_id_text)).getText().toString());

        item.performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music", store.getDataString());
        assertEquals(1, storedClicks("com.example.music"));
    }

    @Test
    public void gamesTabListsGiftsAndTapOpensStoreAndRecordsClick() throws Exception {
        GiftActivity activity = open(GiftActivity.OPEN_TYPE_GAME);
        // The games type opens the pager on its second page, index 1.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.gift_view_pager)).getCurrentItem());
        GridView grid = null;
        // The games page's grid may not exist or may still be empty right after setup, so it is
        // looked up again on each pass until its adapter holds gifts.
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            grid = activity.findViewById(R.id.gift_grid_first);
        }
        assertNotNull(grid);
        assertEquals(2, grid.getAdapter().getCount());
        View item = firstItem(grid);
        // The games grid uses a different item layout from the apps grid, so the title has a
        // different id.
        assertEquals("Music", ((TextView) item.findViewById(R.id.gift_item_title)).getText().toString());

        item.performClick();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.music", store.getDataString());
        assertEquals(1, storedClicks("com.example.music"));
    }
}
