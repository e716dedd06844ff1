/*
 * Checks the two ways other apps reach the gallery through intents. A GET_CONTENT request for
 * images must resolve to the pick screen, and tapping its first picture must return RESULT_OK with
 * that file's Uri. A VIEW request for a PNG file must resolve to the intent preview, which lists
 * the file's whole folder and opens at that file. firstImage finds a picture tile among the list
 * rows for the pick test.
 */
package com.tormero.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.PhotoPreviewIntentActivity;
import com.tormero.gallery.activity.PickPhotoActivity;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickAndViewTest {

    @Test
    public void pickedImageComesBackAsTheResultUri() throws Exception {
        GalleryTestSupport.setUp();
        File image = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Resolving through the package manager checks the manifest's intent filter, not only that
        // the activity can be built.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0);
        assertEquals(PickPhotoActivity.class.getName(), handler.activityInfo.name);

        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class, request).setup().get();
        MyViewPager pager = activity.findViewById(R.id.main_viewpager);
        // The picture grid sits inside the first page of the pager.
        RecyclerView pictures = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview);
        // Tiles are bound after loading, so the test waits until a picture tile exists before
        // clicking one.
        GalleryTestSupport.waitFor(() -> firstImage(pictures) != null);
        firstImage(pictures).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected data is the plain file Uri of a.png.
        assertEquals(Uri.fromFile(image), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void viewIntentShowsTheImageAmongItsFolder() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        File image = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.scan(2);
        // The VIEW intent names only b.png, so the folder's other image must come from the scanned
        // records.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(image), "image/png");
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(PhotoPreviewIntentActivity.class.getName(), handler.activityInfo.name);

        PhotoPreviewIntentActivity activity = Robolectric.buildActivity(PhotoPreviewIntentActivity.class, view).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.preview_view_pager);
        GalleryTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2);
        // b.png has the older timestamp (1000 against 2000), and it must sit at index 1, the
        // second of the two pages.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Returns the first attached child that contains an item_image_view, or null when none is laid
     * out yet. Rows without a picture are skipped.
     */
    private static View firstImage(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.item_image_view) != null) {
                return child;
            }
        }
        return null;
    }
}
