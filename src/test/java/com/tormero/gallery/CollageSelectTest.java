/*
 * Drives the collage path from the home screen through to the editor. Two images are seeded in one
 * album, and the collage dialog is opened with the first of them handed in. The test picks the
 * puzzle entry and starts the selection screen from the intent the home screen fired. It then
 * presses start and checks that the editor's collage screen was launched with two photos in the
 * selected strip.
 */
package com.tormero.gallery;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.CollageSelectActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.ImageActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageSelectTest {

    @Test
    public void puzzleOpensTheEditorWithThePickedPhotos() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // subList returns a view of the repository's list, so it is wrapped in a new ArrayList
        // before being handed to the dialog.
        ImageActions.openCollageDialog(home, new ArrayList<>(ImageRepository.getInstance().getAllImages().subList(0, 1)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // findText returns the last text view under the dialog's window whose text is the puzzle
        // label, and clicking it makes the home screen start the selection screen.
        GalleryTestSupport.findText(dialog.getWindow().getDecorView(), home.getString(R.string.gallery_puzzle)).performClick();
        // Robolectric only records started activities, so the selection screen is built from the
        // recorded intent to get the same extras.
        CollageSelectActivity select = Robolectric.buildActivity(CollageSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // Open the album and add its second photo to the one handed in.
        RecyclerView list = select.findViewById(R.id.collage_recyclerview);
        GalleryTestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Tapping the album switches the list to that album's photos, so the wait needs both items
        // bound and laid out before child 1 can be clicked.
        GalleryTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        select.findViewById(R.id.collage_start).performClick();

        Intent editor = shadowOf(select).getNextStartedActivity();
        assertEquals("com.tormero.photoeditor.activity.CollageActivity", editor.getComponent().getClassName());
        RecyclerView chosen = select.findViewById(R.id.collage_selected_recyclerview);
        // Two is the photo handed in through the dialog plus the one tapped in the album.
        assertEquals(2, chosen.getAdapter().getItemCount());
    }
}
