/*
 * Robolectric test that the video album filters out images. Two videos and one image are scanned,
 * VideoAlbumActivity is opened through a host MainActivity, and the test waits for its list to
 * hold exactly three items.
 */
package com.tormero.gallery;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.VideoAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumTest {

    @Test
    public void videosAlbumListsOnlyTheVideos() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L);
        GalleryTestSupport.addVideo("Movies", "other.mp4", 5000L);
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        // scan is given the count of all three files, the image included, so the filtering must
        // happen on the album screen.
        GalleryTestSupport.scan(3);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoAlbumActivity.openVideoAlbum(host);
        VideoAlbumActivity activity = Robolectric.buildActivity(VideoAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The list is looked up under main_container, which pins the id to that container's own
        // recycler view.
        RecyclerView list = activity.findViewById(R.id.main_container).findViewById(R.id.recyclerview);
        // One date header and the two videos.
        GalleryTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Asserted again after the wait so that a wrong count fails with the expected and actual
        // values.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
