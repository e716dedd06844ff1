/*
 * Drives the home screen's albums page over pictures on shadow storage, with each case building
 * its own gallery through GalleryTestSupport. The cases cover pinning an album to the top,
 * excluding an album in ExcludeAlbumActivity, renaming an album through its dialog, choosing a
 * cover from the select menu, and dragging the divider row. The helpers find the albums list
 * inside the view pager and read the album entries from whichever adapter it holds. They also
 * search the view tree for the bound title of a named album. All checks wait on polled conditions,
 * since loading and binding happen asynchronously.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.ExcludeAlbumActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.SetCoverActivity;
import com.tormero.gallery.adapter.AlbumGridAdapter;
import com.tormero.gallery.adapter.AlbumListAdapter;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Test
    public void pinnedAlbumComesFirstAndExcludedAlbumDisappears() throws Exception {
        MainActivity home = homeWithThreeAlbums();
        RecyclerView list = albumList(home);
        // The Zoo title must be bound as a view, not just present in the data, because the long
        // press below acts on its row.
        GalleryTestSupport.waitFor(() -> names(list).size() == 3 && titleView(list, "Zoo") != null);
        // Trips holds the newest picture, so it leads before anything is pinned.
        assertEquals("Trips", names(list).get(0));

        // A long press selects the album; the menu's pin puts it first.
        ((View) titleView(list, "Zoo").getParent()).performLongClick();
        // Pinning works on the album selected by the long press, and Zoo moves ahead of the newer
        // Trips.
        home.onMenuItemClick(MenuItem.create(R.string.pin), null);
        GalleryTestSupport.waitFor(() -> "Zoo".equals(names(list).get(0)));

        // Excluding an album in its screen takes it and its images out of the gallery.
        ActivityController<ExcludeAlbumActivity> exclude = Robolectric.buildActivity(ExcludeAlbumActivity.class).setup();
        RecyclerView rows = exclude.get().findViewById(R.id.recyclerview);
        GalleryTestSupport.waitFor(() -> titleView(rows, "Trips") != null);
        ((View) titleView(rows, "Trips").getParent()).findViewById(R.id.exclude_switch).performClick();
        // Trips held one of the three pictures, so two are left in the repository.
        GalleryTestSupport.waitFor(() -> ImageRepository.getInstance().getAllImages().size() == 2);
        exclude.pause().stop().destroy();
        // The home list drops Trips only after the exclude screen has been closed.
        GalleryTestSupport.waitFor(() -> !names(list).contains("Trips") && names(list).size() == 2);
    }

    @Test
    public void renamedAlbumShowsAndKeepsItsNewName() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Zoo", "a.png", 1000L);
        GalleryTestSupport.scan(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = albumList(home);
        GalleryTestSupport.waitFor(() -> titleView(list, "Zoo") != null);

        ((View) titleView(list, "Zoo").getParent()).performLongClick();
        home.onMenuItemClick(MenuItem.create(R.string.main_rename), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is found by its only edit field and by the text of its OK button, not by ids.
        GalleryTestSupport.findEditText(dialog.getWindow().getDecorView()).setText("Safari");
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), home.getString(R.string.gallery_ok)).performClick();
        GalleryTestSupport.waitFor(() -> titleView(list, "Safari") != null);

        // After a full reload of AlbumManager the list must show Safari and no Zoo, so the new
        // name is kept rather than recomputed from the folder.
        AlbumManager.getInstance().reload();
        GalleryTestSupport.waitFor(() -> AlbumManager.getInstance().isLoaded());
        GalleryTestSupport.waitFor(() -> titleView(list, "Safari") != null && titleView(list, "Zoo") == null);
    }

    @Test
    public void coverChosenFromTheAlbumsPageIsUsed() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Zoo", "a.png", 2000L);
        File older = GalleryTestSupport.addImage("Pictures/Zoo", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = albumList(home);
        GalleryTestSupport.waitFor(() -> titleView(list, "Zoo") != null);

        // Select menu → Set cover opens its sub-list; its first row opens the cover picker.
        ((View) titleView(list, "Zoo").getParent()).performLongClick();
        // The select menu view is passed as the anchor for the set-cover sub-list.
        home.onMenuItemClick(MenuItem.create(R.string.set_cover), home.findViewById(R.id.select_menu));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.popupwindow_tip_layout);
        // The sub-list offers two rows, and the first one opens the cover picker.
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        SetCoverActivity covers = Robolectric.buildActivity(SetCoverActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = covers.findViewById(R.id.recyclerview);
        // Three children are bound for the album's two pictures; the test expects the last child,
        // index 2, to stand for the older b.png.
        GalleryTestSupport.waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(2).performClick();
        assertTrue(covers.isFinishing());
        // Clicking a cover finishes the picker, and the albums page then shows b.png as Zoo's
        // cover.
        GalleryTestSupport.waitFor(() -> older.getAbsolutePath().equals(album(list, "Zoo").getCoverPath()));
    }

    /**
     * Returns null when the album is not listed yet, unlike the throwing helper in
     * AlbumContentsTest.
     */
    private static GroupEntity album(RecyclerView list, String name) {
        for (GroupEntity album : albums(list)) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        return null;
    }

    /** Turns the home screen to its albums page and returns the page's list. */
    /** The home screen over three albums, Trips newest, then Zoo and Work. */
    private static MainActivity homeWithThreeAlbums() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        GalleryTestSupport.addImage("Pictures/Zoo", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Work", "c.png", 1000L);
        GalleryTestSupport.scan(3);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the pager to page 1 without animation. It then takes the attached child page that
     * holds new_album_view, because the pager's child order need not follow page order.
     */
    private static RecyclerView albumList(MainActivity home) {
        MyViewPager pager = home.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.new_album_view) != null) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("albums page not attached");
    }

    /**
     * Entries without a bucket name are skipped, so only real albums are counted.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (GroupEntity album : albums(list)) {
            if (album.getBucketName() != null) {
                names.add(album.getBucketName());
            }
        }
        return names;
    }

    /**
     * The page can hold either a list adapter or a grid adapter, and each exposes its albums
     * differently.
     */
    private static List<GroupEntity> albums(RecyclerView list) {
        List<GroupEntity> albums = list.getAdapter() instanceof AlbumListAdapter
                ? ((AlbumListAdapter) list.getAdapter()).getAlbums()
                : ((AlbumGridAdapter) list.getAdapter()).getData();
        return albums == null ? new ArrayList<>() : albums; // null: not loaded yet
    }

    /**
     * Depth-first search for a TextView with the album title id and exactly this text; it returns
     * the first match, or null. Callers use its parent as the album's row.
     */
    private static TextView titleView(View view, String title) {
        if (view.getId() == R.id.album_item_title && view instanceof TextView
                && title.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = titleView(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void draggingTheDividerRowKeepsEveryAlbumListed() throws Exception {
        MainActivity home = homeWithThreeAlbums();
        RecyclerView list = albumList(home);
        GalleryTestSupport.waitFor(() -> names(list).size() == 3);

        // The divider row, dragged one row down, passes the album below it: no album is lost.
        AlbumListAdapter adapter = (AlbumListAdapter) list.getAdapter();
        // The divider is the first position with view type 2.
        int divider = 0;
        while (adapter.getItemViewType(divider) != 2) {
            divider++;
        }
        // Moving it one place down swaps it with the album just below.
        adapter.onItemMove(divider, divider + 1);
        // Both the raw entries and the named albums still count three, so the swap lost no album.
        assertEquals(3, albums(list).size());
        assertEquals(3, names(list).size());
    }
}
