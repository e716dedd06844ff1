/*
 * Checks that the video picker lists a video found in the shared image repository, and that
 * tapping its row starts the cutter activity with that video's entity as an extra. The test puts a
 * real temporary file into the repository singleton, then builds the activity. It drains the main
 * looper until the list fills, lays the list out so a row view holder exists, clicks the row and
 * reads the next started intent. The entity is removed in finally, so later tests start with an
 * empty repository.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoCutActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The video picker lists the videos and hands the tapped one to the video cutter.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aTappedVideoOpensTheCutter() throws Exception {
        File video = temp.newFile("VID_1.mp4");
        // Only the path is checked at the end; the other arguments are fixed sample values.
        ImageEntity entity = FileUtils.createImageEntity(video.getAbsolutePath(), 3, 640, 360, 5000L);
        ImageRepository.getInstance().insert(entity);
        try {
            VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // The list fills asynchronously: up to 100 rounds of a 20 ms sleep plus a looper
            // drain, about two seconds, before the count is asserted.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

            // Without measure and layout the RecyclerView creates no view holders, so
            // findViewHolderForAdapterPosition would return null.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(VideoCutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(video.getAbsolutePath(),
                    ((ImageEntity) next.getParcelableExtra("video_entity")).getPath());
        } finally {
            ImageRepository.getInstance().delete(entity);
        }
    }
}
