/*
 * Checks copying and moving an image into another album through the move-to-album screen. pickZoo
 * opens that screen for one image, taps the Zoo row and waits until the screen finishes with
 * RESULT_OK. A copy has to leave the source file in place and give the new file one media row. A
 * move has to create the file in Zoo, delete the source file and drop the source's media row. The
 * helpers look up a scanned entity by path, count media rows for a path and find an album row by
 * its title.
 */
package com.tormero.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MoveToAlbumActivity;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoveToAlbumTest {

    @Test
    public void copyKeepsTheSourceAndMoveTakesItAcross() throws Exception {
        GalleryTestSupport.setUp();
        File first = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        File second = GalleryTestSupport.addImage("Pictures/Trips", "b.png", 1000L);
        GalleryTestSupport.addImage("Pictures/Zoo", "z.png", 3000L);
        GalleryTestSupport.scan(3);
        // The same folder that addImage created for z.png under external storage.
        File zoo = new File(Environment.getExternalStorageDirectory(), "Pictures/Zoo");

        pickZoo(image(first), true);
        // The copy runs in the background, so the wait covers both the new file and its single
        // media row.
        GalleryTestSupport.waitFor(() -> new File(zoo, "a.png").exists() && mediaRows(new File(zoo, "a.png")) == 1);
        assertTrue(first.exists());

        pickZoo(image(second), false);
        // A move has finished once the new file exists and the source file is gone.
        GalleryTestSupport.waitFor(() -> new File(zoo, "b.png").exists() && !second.exists());
        assertTrue(mediaRows(new File(zoo, "b.png")) == 1);
        // The moved file's old path no longer has a media row.
        assertFalse(mediaRows(second) > 0);
    }

    /**
     * Builds a new home screen as host on each call and opens the move screen for a result. The
     * screen is built from the intent recorded by getNextStartedActivityForResult, and the test
     * taps the Zoo row. Once the screen is finishing, a result code of RESULT_OK is expected.
     */
    private static void pickZoo(ImageEntity image, boolean copy) {
        BaseActivity host = Robolectric.buildActivity(com.tormero.gallery.activity.MainActivity.class).setup().get();
        List<ImageEntity> list = new ArrayList<>();
        list.add(image);
        MoveToAlbumActivity.openMoveActivity(host, list, copy);
        MoveToAlbumActivity activity = Robolectric.buildActivity(MoveToAlbumActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView albums = activity.findViewById(R.id.recyclerview);
        GalleryTestSupport.waitFor(() -> row(albums, "Zoo") != null);
        row(albums, "Zoo").performClick();
        GalleryTestSupport.waitFor(() -> activity.isFinishing());
        assertTrue(shadowOf((Activity) activity).getResultCode() == Activity.RESULT_OK);
    }

    /**
     * Matches the repository's scanned entity by absolute path, and throws if the file was not
     * listed by the scan.
     */
    private static ImageEntity image(File file) {
        for (ImageEntity entity : ImageRepository.getInstance().getImages()) {
            if (entity.getPath().equals(file.getAbsolutePath())) {
                return entity;
            }
        }
        throw new AssertionError("not listed: " + file);
    }

    /**
     * Counts the provider's rows whose _data column is the file's path. A null cursor counts as 0,
     * and try-with-resources closes the cursor.
     */
    private static int mediaRows(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), null, "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** The album row showing the name. */
    private static View row(View view, String name) {
        // Returns the group that directly holds the matching title view, which is the row to
        // click, not the title itself. It searches depth first and returns null when no title
        // matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == R.id.album_item_title && name.equals(((TextView) child).getText().toString())) {
                    return group;
                }
                View found = row(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
