/*
 * Opens the preview on a single scanned image and applies edits through the preview's menu handler
 * instead of tapping a popup: a right turn, then a rename, then the details screen. Each step is
 * checked against the image repository or the file system. The details activity is built from the
 * intent the preview recorded, so the renamed file's name must reach what that screen shows.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.DetailPreviewActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.popup.MenuItem;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewEditsTest {

    @Test
    public void previewRotatesRenamesAndShowsDetails() throws Exception {
        GalleryTestSupport.setUp();
        File original = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        GalleryTestSupport.scan(1);
        List<ImageEntity> images = ImageRepository.getInstance().getAllImages();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoPreviewActivity.openPreviewActivity(host, images, 0, null, false);
        Intent open = shadowOf(host).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();

        // The turn is kept in the gallery's records and survives a rescan of the media.
        preview.onMenuItemClick(MenuItem.create(R.string.rotate_right), null);
        // Rescanning with the preview as context must keep the turn: the orientation read back is
        // 90, one quarter turn to the right.
        ImageRepository.getInstance().scan(preview);
        assertEquals(90, ImageRepository.getInstance().getAllImages().get(0).getOrientation());

        // The dialog is given "beach" without an extension, and the file must become beach.png in
        // the same folder, so the extension is kept.
        preview.onMenuItemClick(MenuItem.create(R.string.main_rename), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findEditText(dialog.getWindow().getDecorView()).setText("beach");
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), preview.getString(R.string.gallery_ok)).performClick();
        File renamed = new File(original.getParentFile(), "beach.png");
        // The wait ends when the new file appears. Then the old path must be gone, and the
        // repository entry must hold the new absolute path.
        GalleryTestSupport.waitFor(renamed::exists);
        assertFalse(original.exists());
        assertEquals(renamed.getAbsolutePath(), ImageRepository.getInstance().getAllImages().get(0).getPath());

        // The details show the image's (new) name.
        Thread.sleep(600);
        // This tap follows a 600 ms pause, longer than the half second within which the preview
        // ignores a further tap.
        preview.findViewById(R.id.detail_btn).performClick();
        DetailPreviewActivity details = Robolectric.buildActivity(DetailPreviewActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        // findText looks in the details container for the exact new file name. A null result would
        // mean that name is not shown.
        assertNotNull(GalleryTestSupport.findText(details.findViewById(R.id.detail_container), "beach.png"));
    }
}
