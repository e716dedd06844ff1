/*
 * Runs the similar-photo scan on real decoded pixels and deletes one picture from the matching
 * pair. Three PNGs are added, and c.png is overwritten with a solid blue 8 by 6 bitmap, leaving
 * a.png and b.png as the pair. The scan is opened from settings and must report one group.
 * Long-pressing the first picture selects it, and the delete button asks for confirmation.
 * Afterwards exactly one of the pair must still exist, and the blue picture must be untouched.
 */
package com.tormero.gallery;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.SettingActivity;
import com.tormero.gallery.activity.SimilarPhotoScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Real pixels: the scan compares what the pictures show.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoTest {

    @Test
    public void scanGroupsTheLookAlikesAndDeletesATickedOne() throws Exception {
        GalleryTestSupport.setUp();
        File first = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        File second = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 2000L);
        File other = GalleryTestSupport.addImage("Pictures/Trips", "c.png", 1000L);
        Bitmap blue = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The blue bitmap is written over c.png before the scan, so the stored pixels differ from
        // the other two pictures.
        try (FileOutputStream out = new FileOutputStream(other)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryTestSupport.scan(3);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.similar_pic_view).performClick();
        // The main looper is run 100 ms ahead before the started intent is read, so a start posted
        // with a short delay is also caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SimilarPhotoScanActivity scan = Robolectric.buildActivity(SimilarPhotoScanActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView progress = scan.findViewById(R.id.similar_progress_text);
        // The done text takes the group count as a string, and "1" means one group was found.
        GalleryTestSupport.waitFor(() -> progress.getText().toString().equals(scan.getString(R.string.gallery_similar_done, "1")));

        // One group, the two red pictures (a header and two items): tick one and delete it.
        RecyclerView list = scan.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        // Child 1 is the first picture, after the header at child 0. A long press on its select
        // area ticks it.
        list.getChildAt(1).findViewById(R.id.item_select_layout).performLongClick();
        scan.findViewById(R.id.similar_delete).performClick();
        GalleryTestSupport.idle();
        GalleryTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.delete)).performClick();
        // The delete is confirmed in the latest dialog. The wait ends once either picture of the
        // pair is gone, and the next check requires that exactly one remains.
        GalleryTestSupport.waitFor(() -> !first.exists() || !second.exists());
        assertNotEquals(first.exists(), second.exists());
        // c.png is in no group, so it must survive the delete.
        assertTrue(other.exists());
    }
}
