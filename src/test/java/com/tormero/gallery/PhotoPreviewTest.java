/*
 * Opens the photo preview on the newer of two images, with the trash turned on, and exercises
 * three toolbar actions in turn. Favouriting must mark the first repository entry, and edit must
 * start the photo editor activity, checked by class name. Delete, confirmed in its dialog, must
 * move the file into the trash. The delete is checked on both sides: the original path is gone,
 * the trashed entry's file exists and records the original path, and the preview's pager shrinks
 * from two pages to one.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

    @Test
    public void previewFavouritesEditsAndDeletesToTrash() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.enableTrash();
        File first = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        // Index 0 of this list is a.png, which has the larger timestamp (2000 against 1000). The
        // preview opens on it, and the delete assertions rely on that.
        List<ImageEntity> images = ImageRepository.getInstance().getAllImages();

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test takes the intent recorded on host and builds the preview from it, starting at
        // position 0.
        PhotoPreviewActivity.openPreviewActivity(host, images, 0, null, false);
        Intent open = shadowOf(host).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();

        // The favourite flag is read from a fresh repository lookup, so it must be stored and not
        // only shown on screen.
        preview.findViewById(R.id.imagePager_collection).performClick();
        GalleryTestSupport.waitFor(() -> ImageRepository.getInstance().getAllImages().get(0).isFavorite());

        Thread.sleep(600); // the preview ignores a second tap within half a second
        preview.findViewById(R.id.imagePager_edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.tormero.photoeditor.activity.PhotoEditorActivity", edit.getComponent().getClassName());

        // A second pause of the same length comes before the delete tap, for the same half-second
        // guard.
        Thread.sleep(600);
        preview.findViewById(R.id.imagePager_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), preview.getString(R.string.delete)
        ).performClick();
        // A single row in the trash table marks that the delete has finished.
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().size() == 1);
        assertFalse(first.exists());
        ImageEntity trashed = HideImageDao.getInstance().getTrashedImages().get(0);
        assertTrue(new File(trashed.getPath()).exists());
        assertEquals(first.getAbsolutePath(), trashed.getOriginalPath());
        assertNotNull(trashed);
        // The trashed photo's page leaves the preview.
        ViewPager2 pages = preview.findViewById(R.id.preview_view_pager);
        // The adapter count drops from 2 to 1 once the deleted page is removed.
        GalleryTestSupport.waitFor(() -> pages.getAdapter().getItemCount() == 1);
    }
}
