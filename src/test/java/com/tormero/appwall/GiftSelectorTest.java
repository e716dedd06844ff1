/*
 * Checks both gift selectors on one list of four gifts: a visited gift, a gift with position 3,
 * and two untouched gifts. The wall selector drops only the visited gift and keeps the input
 * order. The dialog selector drops both the visited and the clicked gift and takes turns between
 * the two that are left.
 */
package com.tormero.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.tormero.appwall.model.finder.selector.DialogSelector;
import com.tormero.appwall.model.finder.selector.WallSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftSelectorTest {

    @Test
    public void selectorsSkipInstalledAndOverClickedGiftsAndTakeTurns() {
        AppWallTestSupport.freshApp();
        GiftEntity installed = AppWallTestSupport.gift("com.example.installed", "music");
        installed.setVisited(true);
        GiftEntity clickedOut = AppWallTestSupport.gift("com.example.clicked", "music");
        clickedOut.setPosition(3);
        GiftEntity first = AppWallTestSupport.gift("com.example.first", "music");
        GiftEntity second = AppWallTestSupport.gift("com.example.second", "music");
        List<GiftEntity> gifts = Arrays.asList(installed, clickedOut, first, second);

        assertEquals(Arrays.asList(clickedOut, first, second), new WallSelector().findFromSourceData(gifts));

        // The assertions expect a selector built with false to return the gift after the one a
        // true selector last took, and to return that same gift again on a repeat call.
        DialogSelector peek = new DialogSelector(false);
        GiftEntity shown = new DialogSelector(true).findFromSourceData(gifts);
        GiftEntity next = peek.findFromSourceData(gifts);
        assertEquals(Arrays.asList(first, second).contains(shown), true);
        assertEquals(shown == first ? second : first, next);
        assertEquals(next, peek.findFromSourceData(gifts));

        // When every gift is excluded, the dialog selector returns null instead of falling back to
        // one of them.
        assertNull(new DialogSelector(false).findFromSourceData(Arrays.asList(installed, clickedOut)));
    }
}
