/*
 * Robolectric test of the trash screen's full cycle. Three images are hidden into the trash. The
 * first row is restored through a long-press selection, the select_share button and an OK
 * confirmation; the next row is deleted the same way through select_delete and a delete
 * confirmation. Finally the last item's trash time is moved 40 days back and a fresh MainActivity
 * is started, which must purge both its file and its row. The confirm helper clicks the dialog
 * button whose label matches.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.TrashActivity;
import com.tormero.gallery.adapter.TrashAdapter;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.util.ImageActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    /**
     * One day in milliseconds, 86,400,000. The long literal keeps 40 * DAY, which is
     * 3,456,000,000, from overflowing int, whose largest value is 2,147,483,647.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void trashListsRestoresDeletesAndPurgesExpiredItems() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.enableTrash();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "c.png", 1000L);
        GalleryTestSupport.scan(3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageActions.hideImages(home, new ArrayList<>(ImageRepository.getInstance().getAllImages()), null);
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().size() == 3);

        TrashActivity.openTrash(home);
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = trash.findViewById(R.id.recyclerview);
        // Waits for all three items in the adapter and at least one laid-out row to long-press.
        GalleryTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0);

        // Restore the first: the file goes back where it was.
        File restored = new File(((TrashAdapter) list.getAdapter()).getData().get(0).getOriginalPath());
        // The long press selects the first row; the bottom button then asks for an OK confirmation
        // before restoring.
        list.getChildAt(0).performLongClick();
        trash.findViewById(R.id.select_share).performClick();
        confirm(trash.getString(R.string.gallery_ok));
        // Both the file's return and the shrinking table are polled, since neither is known to
        // come first.
        GalleryTestSupport.waitFor(() -> restored.exists() && HideImageDao.getInstance().getTrashedImages().size() == 2);
        assertTrue(ImageRepository.getInstance().getImages().stream().anyMatch(e -> e.getPath().equals(restored.getAbsolutePath())));

        // Delete the next one for good.
        GalleryTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Captured before deleting, because its row leaves the table.
        ImageEntity doomed = HideImageDao.getInstance().getTrashedImages().get(0);
        list.getChildAt(0).performLongClick();
        trash.findViewById(R.id.select_delete).performClick();
        confirm(trash.getString(R.string.delete));
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().size() == 1);
        assertFalse(new File(doomed.getPath()).exists());

        // An item kept longer than the trash time is purged when the gallery opens.
        ImageEntity old = HideImageDao.getInstance().getTrashedImages().get(0);
        // Now minus 3,456,000,000 ms puts the item 40 days into the past.
        old.setTrashTime(System.currentTimeMillis() - 40 * DAY);
        // Writes the backdated entity back to the table, so the next gallery start sees the old
        // trash time.
        HideImageDao.getInstance().insertImage(old);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The purge is not finished when setup returns, so the test waits for the empty table.
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().isEmpty());
        assertFalse(new File(old.getPath()).exists());
        assertEquals(0, HideImageDao.getInstance().getTrashedImages().size());
    }

    /**
     * Runs the main looper so the confirmation dialog is up, then clicks the view in it that shows
     * the given label.
     */
    private static void confirm(String button) {
        GalleryTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = GalleryTestSupport.findText(dialog.getWindow().getDecorView(), button);
        view.performClick();
    }
}
