/*
 * Drives the new-album flow end to end. Three images in two folders are set up and scanned. On the
 * home screen's albums page, the new-album button opens a naming dialog, and confirming "Holiday"
 * starts the picture picker. There every photo tile is ticked and the move option is chosen. The
 * test then requires all three files in the album folder, the source a.png gone and the picker
 * finishing. Last, it reloads the album list and waits for an album named Holiday with a count of
 * three, so it checks both the moves and the listing read back afterwards.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AddSelectPictureActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.StoragePaths;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumTest {

    @Test
    public void newAlbumIsMadeFromTheChosenPhotosAndStaysListed() throws Exception {
        GalleryTestSupport.setUp();
        File photo = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Zoo", "c.png", 1000L);
        GalleryTestSupport.scan(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyViewPager pager = home.findViewById(R.id.main_viewpager);
        // Page 1 is shown without animation so that its view is among the pager's children before
        // the search below. The idle call lets pending main-thread work run first.
        pager.setCurrentItem(1, false);
        GalleryTestSupport.idle();
        View albumsPage = null;
        // Each pager child is probed for the new-album button, so the search does not depend on
        // child order. If no child has the button, albumsPage stays null and the click below
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.new_album_button) != null) {
                albumsPage = pager.getChildAt(i);
            }
        }
        albumsPage.findViewById(R.id.new_album_button).performClick();

        // The latest dialog is the name prompt that the button opened. Its text field takes the
        // album name, and its OK button is found by the localized label.
        Dialog name = ShadowDialog.getLatestDialog();
        EditText input = GalleryTestSupport.findEditText(name.getWindow().getDecorView());
        input.setText("Holiday");
        GalleryTestSupport.findText(name.getWindow().getDecorView(), home.getString(R.string.gallery_ok)).performClick();

        // The picker is built from the intent that the home activity recorded after OK, so it gets
        // whatever extras that flow put on it.
        AddSelectPictureActivity pick = Robolectric.buildActivity(AddSelectPictureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MyViewPager tabs = pick.findViewById(R.id.main_viewpager);
        RecyclerView photos = (RecyclerView) tabs.getChildAt(0);
        // The threshold of four children is one more than the three photos. Only children holding
        // an item_image_view are clicked, so any other row in the list is left alone.
        GalleryTestSupport.waitFor(() -> photos.getChildCount() >= 4);
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).findViewById(R.id.item_image_view) != null) {
                photos.getChildAt(i).performClick();
            }
        }
        // The free-space check measures the album folder itself when it lies outside this test's
        // storage (the album root is fixed when the class first loads).
        new File(StoragePaths.getAlbumDir() + "Holiday").mkdirs();
        // Completing the pick opens a choice dialog. Choosing the move option means the source
        // files are expected to leave their folders.
        pick.findViewById(R.id.image_to_complete).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findText(choice.getWindow().getDecorView(), pick.getString(R.string.move_to)).performClick();

        // Every chosen photo arrives, the picker finishes, and the album is still listed after a reload.
        File album = new File(StoragePaths.getAlbumDir() + "Holiday");
        // The album path matches the folder made above. The wait covers moves that finish later
        // and also requires the picker to be finishing.
        GalleryTestSupport.waitFor(() -> new File(album, "a.png").exists() && new File(album, "b.png").exists()
                && new File(album, "c.png").exists() && pick.isFinishing());
        // a.png was moved, not copied, so nothing may remain at its original path.
        assertFalse(photo.exists());
        // The album list is read again after a reload rather than from the screen. The wait ends
        // once Holiday reports three items.
        AlbumManager.getInstance().reload();
        GalleryTestSupport.waitFor(() -> {
            for (GroupEntity group : AlbumHelper.getAllAlbums(home, AppConfig.lastVersion)) {
                if ("Holiday".equals(group.getBucketName()) && group.getCount() == 3) {
                    return true;
                }
            }
            return false;
        });
    }
}
