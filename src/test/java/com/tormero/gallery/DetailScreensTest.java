/*
 * Checks the two detail screens reached through the home screen's exif menu entry. One test
 * selects a day's group on the pictures page and expects the image count and total file size. The
 * other long-presses an album on the albums page and expects its name, count, size and folder
 * path. Both tests start the detail screen from the intent the home screen recorded, then read its
 * label and value rows into a map compared with an expected map. Map equality ignores order, so
 * only the labels and values are checked.
 */
package com.tormero.gallery;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.DetailActivity;
import com.tormero.gallery.activity.DetailAlbumActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Milliseconds in a day; subtracting 3 * DAY puts c.png on a different date from a.png and
     * b.png.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void detailsOfADateGroupChosenOnThePicturesPage() throws Exception {
        GalleryTestSupport.setUp();
        long now = System.currentTimeMillis();
        File a = GalleryTestSupport.addImage("Pictures/Trips", "a.png", now);
        File b = GalleryTestSupport.addImage("Pictures/Zoo", "b.png", now - 1000L);
        GalleryTestSupport.addImage("Pictures/Trips", "c.png", now - 3 * DAY);
        GalleryTestSupport.scan(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView pictures = page(home.findViewById(R.id.main_viewpager), R.id.photo_expain_view);
        // Five rows: today's header with a.png and b.png, then the earlier date's header with
        // c.png.
        GalleryTestSupport.waitFor(() -> pictures.getChildCount() == 5);

        // A long press starts selecting; the header's mark takes in the rest of today's images.
        pictures.getChildAt(1).performLongClick();
        GalleryTestSupport.idle();
        // Child 0 is today's header, and its check mark selects the rest of today's group: a.png
        // and b.png, but not c.png.
        pictures.getChildAt(0).findViewById(R.id.item_header_checked).performClick();
        // The menu click is made directly with a created item, and the detail screen's intent is
        // read from the activities the home screen recorded.
        home.onMenuItemClick(MenuItem.create(R.string.main_exif), null);
        DetailActivity details = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put(details.getString(R.string.gallery_detail_count), "2");
        // The expected size is the two files' byte lengths added together and formatted by the
        // platform Formatter, for example the lengths of a.png and b.png summed before formatting.
        expected.put(details.getString(R.string.gallery_detail_size), Formatter.formatFileSize(details, a.length() + b.length()));
        assertEquals(expected, rows(details));
    }

    @Test
    public void detailsOfAnAlbumChosenOnTheAlbumsPage() throws Exception {
        GalleryTestSupport.setUp();
        File a = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        File b = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Zoo", "c.png", 1000L);
        GalleryTestSupport.scan(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyViewPager pager = home.findViewById(R.id.main_viewpager);
        // Switching to page 1 without animation attaches the albums page so its list can be found.
        pager.setCurrentItem(1, false);
        RecyclerView albums = page(pager, R.id.new_album_view);
        GalleryTestSupport.waitFor(() -> GalleryTestSupport.findText(albums, "Trips") != null);

        ((View) GalleryTestSupport.findText(albums, "Trips").getParent()).performLongClick();
        home.onMenuItemClick(MenuItem.create(R.string.main_exif), null);
        DetailAlbumActivity details = Robolectric.buildActivity(DetailAlbumActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put(details.getString(R.string.gallery_detail_name), "Trips");
        expected.put(details.getString(R.string.gallery_detail_count), "2");
        expected.put(details.getString(R.string.gallery_detail_size), Formatter.formatFileSize(details, a.length() + b.length()));
        // The expected path is the Trips folder, the parent directory of a.png.
        expected.put(details.getString(R.string.gallery_detail_path), a.getParent());
        assertEquals(expected, rows(details));
    }

    /**
     * Finds the pager page by looking inside each child for a view with the marker id rather than
     * by child index, then returns that page's list. It throws an AssertionError when no attached
     * page holds the marker.
     */
    private static RecyclerView page(MyViewPager pager, int pageMarkerId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(pageMarkerId) != null) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("page not attached");
    }

    /** The screen's rows: each label followed by its value. */
    private static Map<String, String> rows(Activity details) {
        ViewGroup container = details.findViewById(R.id.detail_container);
        Map<String, String> rows = new LinkedHashMap<>();
        // Children are read as label and value pairs, and the i + 1 bound drops an unpaired last
        // child.
        for (int i = 0; i + 1 < container.getChildCount(); i += 2) {
            rows.put(((TextView) container.getChildAt(i)).getText().toString(),
                    ((TextView) container.getChildAt(i + 1)).getText().toString());
        }
        return rows;
    }
}
