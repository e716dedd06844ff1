/*
 * Types a keyword into the search box and checks that the adapter finds the image in the matching
 * folder. Submitting the search must then keep the keyword in the saved history. "trip" matches
 * neither file name, only the folder Trips, so the single result shows that folder names are
 * matched regardless of case. desk.png in Work stays out.
 */
package com.tormero.gallery;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.SearchActivity;
import com.tormero.gallery.adapter.SearchAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.view.search.SpannableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void keywordFindsMatchingImagesAndIsKeptInHistory() throws Exception {
        GalleryTestSupport.setUp();
        File trip = GalleryTestSupport.addImage("Pictures/Trips", "beach.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Work", "desk.png", 1000L);
        GalleryTestSupport.scan(2);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SpannableEditText box = activity.findViewById(R.id.search_edittext);
        RecyclerView results = activity.findViewById(R.id.recyclerview);
        box.setText("trip");
        // Results can arrive later, so the adapter is read afresh inside the wait until exactly
        // one image is listed.
        GalleryTestSupport.waitFor(() -> ((SearchAdapter) results.getAdapter()).getImages().size() == 1);
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        assertEquals(trip.getAbsolutePath(), adapter.getImages().get(0).getPath());
        // One album in the results: the Trips folder.
        assertEquals(1, adapter.getAlbumCount());

        // IME_ACTION_SEARCH is the action that the keyboard's search key sends. The stored keyword
        // is read back through getSavedFolderPaths.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GalleryTestSupport.idle();
        assertTrue(AlbumHelper.getSavedFolderPaths().contains("trip"));
    }
}
