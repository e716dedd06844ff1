/*
 * Opens the home screen over three seeded images and checks its two pages and three menu targets.
 * The pictures page has to show two date groups. A scroll request for a picture not in the list
 * has to leave the scroll index at -1. The albums page has to list one album per folder. The
 * search, setting and collage menu entries have to start the search screen, start the settings
 * screen and show the collage dialog. The helpers find a page's list by a marker view and gather
 * album titles from the view tree.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.SearchActivity;
import com.tormero.gallery.activity.SettingActivity;
import com.tormero.gallery.dialog.CollageDialog;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryHomeTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void homeListsPicturesByDateAndAlbumsAndOpensMenuTargets() throws Exception {
        GalleryTestSupport.setUp();
        long now = System.currentTimeMillis();
        // One image today and two three days earlier in different folders give the pictures page
        // two headers plus three images, five items, and give the albums page Zoo and Trips.
        GalleryTestSupport.addImage("Pictures/Zoo", "a.png", now);
        GalleryTestSupport.addImage("Pictures/Zoo", "b.png", now - 3 * DAY);
        GalleryTestSupport.addImage("Pictures/Trips", "c.png", now - 3 * DAY);
        GalleryTestSupport.scan(3);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyViewPager pager = activity.findViewById(R.id.main_viewpager);

        // Pictures: two dates, each a header followed by its images.
        RecyclerView pictures = pageList(pager, R.id.photo_expain_view);
        // The adapter may be set only after the scan result reaches the page, so the wait checks
        // that it is present before counting its items.
        GalleryTestSupport.waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 5);
        // Back from a picture that the list doesn't hold: there is nothing to scroll to.
        ImageEntity absent = new ImageEntity();
        absent.setPath("/absent.png");
        activity.scrollToItem(absent);
        // The list holds no item with this path, so the scroll index stays -1.
        assertEquals(-1, activity.mScrollIndex);

        // Albums: one per folder, by the folder's name.
        pager.setCurrentItem(1, false);
        // The albums page is searched for only after setCurrentItem has attached it.
        RecyclerView albums = pageList(pager, R.id.new_album_view);
        // Titles are collected again on each poll because the album rows bind after the page is
        // attached.
        GalleryTestSupport.waitFor(() -> titles(albums).contains("Zoo") && titles(albums).contains("Trips"));

        activity.onMenuItemClick(MenuItem.create(R.string.search_photos), null);
        // getNextStartedActivity removes the intent it returns, so each menu check reads only the
        // intent its own click started.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        activity.onMenuItemClick(MenuItem.create(R.string.setting), null);
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());

        activity.onMenuItemClick(MenuItem.create(R.string.collage), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CollageDialog);
    }

    /**
     * Returns the list of whichever attached pager child holds the marker view, or throws an
     * AssertionError if no attached child holds it.
     */
    private static RecyclerView pageList(MyViewPager pager, int pageMarkerId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(pageMarkerId) != null) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("page not attached");
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        collect(list, titles);
        return titles;
    }

    /**
     * Walks the tree depth first and adds the text of every TextView carrying the album title id,
     * so the list holds one entry per bound album row.
     */
    private static void collect(View view, List<String> titles) {
        if (view.getId() == R.id.album_item_title && view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
