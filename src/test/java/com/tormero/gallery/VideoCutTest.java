/*
 * Robolectric tests of two video screens. The first opens the cut screen for a 10 s clip, moves
 * the start seek bar to 2000 and saves; because Robolectric has no extractor, it expects the error
 * toast and an untouched source file. The second opens OldVideoPlayActivity and checks that its
 * VideoView was given the clip's path. Both register the clip with ShadowMediaPlayer so the shadow
 * player knows its duration.
 */
package com.tormero.gallery;

import android.widget.SeekBar;
import android.widget.VideoView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.OldVideoPlayActivity;
import com.tormero.gallery.activity.VideoCutActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCutTest {

    /** Robolectric has no media extractor, so the cut reaches it and reports the failure. */
    @Test
    public void cutOfTheChosenRangeReachesTheExtractorAndReportsItsFailure() throws Exception {
        GalleryTestSupport.setUp();
        File clip = GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L);
        GalleryTestSupport.scan(1);
        ImageEntity video = ImageRepository.getInstance().getAllImages().get(0);
        // MediaInfo takes a duration of 10000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cut screen is started for a result, with 1 passed through as given.
        VideoCutActivity.open(host, video, 1);
        VideoCutActivity cut = Robolectric.buildActivity(VideoCutActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SeekBar start = cut.findViewById(R.id.video_cut_start);
        // The seek bar's maximum equals the 10000 ms duration, so progress 2000 sets the start at
        // 2 s.
        assertEquals(10000, start.getMax());
        start.setProgress(2000);
        cut.findViewById(R.id.video_cut_save).performClick();
        // The toast appears only after the failed cut, so the test polls for its text.
        GalleryTestSupport.waitFor(() -> cut.getString(R.string.video_cut_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed cut leaves the source clip in place.
        assertTrue(clip.exists());
    }

    @Test
    public void simplePlayerPlaysTheVideoFile() throws Exception {
        GalleryTestSupport.setUp();
        File clip = GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L);
        GalleryTestSupport.scan(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        OldVideoPlayActivity.openVideo(host, ImageRepository.getInstance().getAllImages().get(0));
        OldVideoPlayActivity player = Robolectric.buildActivity(OldVideoPlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The VideoView is the first child of the root layout rather than a view with its own id.
        VideoView videoView = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.root_layout)).getChildAt(0);
        // The shadow records the URI string, which here is the plain absolute path.
        assertEquals(clip.getAbsolutePath(), shadowOf(videoView).getVideoURIString());
    }
}
