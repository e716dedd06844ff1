/*
 * Opens one album on a small gallery of three pictures in two albums and checks the album screen
 * end to end. The album lists only its own pictures, newest first. Choosing a picture of another
 * album leaves nothing to scroll to. The name sort and the reverse menu reorder the grid, and a
 * cover chosen through SetCoverActivity becomes the album's path. Closing the screen while its
 * popup menu is open removes that menu from the shared BasePopup list.
 */
package com.tormero.gallery;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AlbumImageActivity;
import com.tormero.gallery.activity.SetCoverActivity;
import com.tormero.gallery.adapter.ImageGridAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.popup.BasePopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumContentsTest {

    @Test
    public void albumListsItsImagesSortsThemAndKeepsTheChosenCover() throws Exception {
        // Two pictures go into Trips and one into Other, with increasing times, so newest-first
        // puts a.png (2000) before b.png (1000); scan(3) waits for all three.
        GalleryTestSupport.setUp();
        File older = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        File newer = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Other", "c.png", 3000L);
        GalleryTestSupport.scan(3);
        AppPrefs.getInstance().setAlbumImageTimeline(false);
        GroupEntity trips = album("Trips");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openAlbum only starts an intent on the host, so the intent is taken from the shadow and
        // used to build the real AlbumImageActivity.
        AlbumImageActivity.openAlbum(host, trips);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<AlbumImageActivity> controller = Robolectric.buildActivity(AlbumImageActivity.class, intent).setup();
        AlbumImageActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.main_container).findViewById(R.id.recyclerview);
        // Loading is asynchronous; two items means only the Trips pictures were listed and c.png
        // was left out.
        GalleryTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ImageGridAdapter adapter = (ImageGridAdapter) list.getAdapter();
        assertEquals(newer.getAbsolutePath(), adapter.getItems().get(0).getPath());
        // Back from a picture of another album: it is not in this list, so there is nothing to scroll to.
        activity.scrollToItem(ImageRepository.getInstance().getImages(album("Other"), AppConfig.lastVersion).get(0));
        assertEquals(-1, activity.mScrollIndex);

        activity.onMenuItemClick(MenuItem.create(R.string.sort_by_image_name), null);
        // Sorting by name still puts a.png first, the same as newest-first, so the saved sort type
        // of 1 is the only proof that the sort took effect.
        GalleryTestSupport.waitFor(() -> adapter.getItems().get(0).getPath().equals(newer.getAbsolutePath())
                && AppPrefs.getInstance().getAlbumImageSortType() == 1);
        activity.onMenuItemClick(MenuItem.create(R.string.sort_reverse), null);
        // Reversing the name order puts b.png, the older file, first.
        GalleryTestSupport.waitFor(() -> adapter.getItems().get(0).getPath().equals(older.getAbsolutePath()));

        SetCoverActivity.open(activity, trips);
        SetCoverActivity cover = Robolectric.buildActivity(SetCoverActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The second picture of the album is chosen, and after saving, a fresh lookup shows its
        // path as the album's path.
        ImageEntity chosen = ImageRepository.getInstance().getImages(trips, AppConfig.lastVersion).get(1);
        cover.saveAlbumCover(chosen);
        assertEquals(chosen.getPath(), album("Trips").getPath());

        // The screen goes (e.g. turned) while its menu is open: the popup list lets go of it.
        activity.findViewById(R.id.image_main_iv_function_pup).performClick();
        // The popup is read by reflection, both from the activity's field and from BasePopup's
        // static instances list.
        Object menu = ReflectionHelpers.getField(activity, "mPopupMenu");
        List<?> popups = ReflectionHelpers.getStaticField(BasePopup.class, "instances");
        assertTrue(popups.contains(menu));
        controller.pause().stop().destroy();
        assertFalse(popups.contains(menu));
    }

    /**
     * Looks the album up again on each call, so it reflects changes such as a new cover; a missing
     * album fails the test at once.
     */
    private static GroupEntity album(String name) {
        List<GroupEntity> albums = AlbumHelper.getAllAlbums(org.robolectric.RuntimeEnvironment.getApplication(), AppConfig.lastVersion);
        for (GroupEntity album : albums) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        throw new AssertionError("no album " + name);
    }
}
