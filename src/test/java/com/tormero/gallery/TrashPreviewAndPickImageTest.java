/*
 * Two Robolectric tests of trash previews and image picking. The first turns on the trash, hides
 * two images into it through ImageActions, and opens a preview from the trash list. From the
 * preview's detail menu it restores one item, checking that the file, the repository entry and the
 * page change, then deletes the other, checking that the file is gone and the preview closes. The
 * second starts the pick-photo screen with an image GET_CONTENT intent, picks an image inside an
 * album, and checks that the outer picker returns it. The menu and confirm helpers drive the popup
 * row and the confirmation dialog's button.
 */
package com.tormero.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.PhotoPreviewTrashActivity;
import com.tormero.gallery.activity.PickImageActivity;
import com.tormero.gallery.activity.PickPhotoActivity;
import com.tormero.gallery.activity.TrashActivity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrashPreviewAndPickImageTest {

    @Test
    public void trashPreviewRestoresOneAndDeletesTheOtherForGood() throws Exception {
        GalleryTestSupport.setUp();
        // The trash is switched on before hiding, so the wait below can count trashed rows.
        GalleryTestSupport.enableTrash();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageActions.hideImages(home, new ArrayList<>(ImageRepository.getInstance().getAllImages()), null);
        // Hiding is not finished when hideImages returns, so the test polls the trash table until
        // both rows exist.
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().size() == 2);

        TrashActivity.openTrash(home);
        // Built from the intent that openTrash recorded on the home activity's shadow.
        TrashActivity trash = Robolectric.buildActivity(TrashActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = trash.findViewById(R.id.recyclerview);
        // Waits until both rows are laid out, so that getChildAt(0) returns a real view.
        GalleryTestSupport.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        PhotoPreviewTrashActivity preview = Robolectric.buildActivity(PhotoPreviewTrashActivity.class,
                shadowOf(trash).getNextStartedActivity()).setup().get();
        ViewPager2 pages = preview.findViewById(R.id.preview_view_pager);
        // Each of the two trashed images is a page of the preview.
        assertEquals(2, pages.getAdapter().getItemCount());

        // Restore the photo on screen: its file is back in the gallery and its page leaves the preview.
        File restored = new File(HideImageDao.getInstance().getTrashedImages().get(0).getOriginalPath());
        // Row 0 of the detail popup, followed by the OK confirmation, leads to the restore checked
        // below.
        menu(preview, 0);
        confirm(preview.getString(R.string.gallery_ok));
        // The file and the trash table are polled together because they need not change at the
        // same moment.
        GalleryTestSupport.waitFor(() -> restored.exists() && HideImageDao.getInstance().getTrashedImages().size() == 1);
        // The restored file must reappear among the repository's images, matched by absolute path.
        assertTrue(ImageRepository.getInstance().getImages().stream().anyMatch(e -> e.getPath().equals(restored.getAbsolutePath())));
        GalleryTestSupport.waitFor(() -> pages.getAdapter().getItemCount() == 1);

        // Delete the last one for good: its file goes and the emptied preview closes.
        File doomed = new File(HideImageDao.getInstance().getTrashedImages().get(0).getPath());
        menu(preview, 1);
        confirm(preview.getString(R.string.delete));
        // The preview finishes once its last page is gone, and the table must be empty by then.
        GalleryTestSupport.waitFor(() -> HideImageDao.getInstance().getTrashedImages().isEmpty() && preview.isFinishing());
        assertFalse(doomed.exists());
    }

    @Test
    public void imagePickedInAnAlbumComesBackThroughThePicker() throws Exception {
        GalleryTestSupport.setUp();
        File image = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        PickPhotoActivity picker = Robolectric.buildActivity(PickPhotoActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup().get();
        MyViewPager tabs = picker.findViewById(R.id.main_viewpager);
        // The album list lives on the second page of the tab pager.
        RecyclerView albums = (RecyclerView) tabs.getChildAt(1).findViewById(R.id.recyclerview);
        GalleryTestSupport.waitFor(() -> albums.getChildCount() > 0);
        // findText locates the "Trips" label, which is the last folder of Pictures/Trips, and
        // findContainingItemView climbs from it to the list row to click.
        albums.findContainingItemView(GalleryTestSupport.findText(albums, "Trips")).performClick();

        // The album screen is started for a result, so the record carries the intent that the
        // result must later be matched against.
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, request.intent).setup().get();
        RecyclerView grid = pick.findViewById(R.id.recyclerview);
        // More than one child is needed because the second child is the one clicked.
        GalleryTestSupport.waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        // A single tap on an image both picks it and closes the album screen.
        assertTrue(pick.isFinishing());

        // The picker hands the album screen's result on to its own caller and closes.
        shadowOf(picker).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result data is the file Uri of the one image that was added.
        assertEquals(Uri.fromFile(image), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    /**
     * Taps the detail button, then clicks the given row of the newest popup window's list, passing
     * the row as both position and id.
     */
    private static void menu(Activity preview, int row) throws InterruptedException {
        Thread.sleep(600); // the screen ignores a second tap within half a second
        preview.findViewById(R.id.detail_btn).performClick();
        // Popups are tracked on the application's shadow, so the newest one is the one the detail
        // button just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.popupwindow_tip_layout);
        // No row view is passed, so the click goes only through the list's item-click listener.
        rows.performItemClick(null, row, row);
    }

    /**
     * Runs the main looper so the dialog is showing, then clicks the view in the dialog whose text
     * matches the button label.
     */
    private static void confirm(String button) {
        GalleryTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), button).performClick();
    }
}
