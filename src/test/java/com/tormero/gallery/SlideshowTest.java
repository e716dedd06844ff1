/*
 * Robolectric test that the preview screen's slideshow advances by itself. Three images are added
 * and scanned, and a host MainActivity opens PhotoPreviewActivity in slide mode. The test then
 * moves the main looper's clock past the configured slide time and checks that the pager moved
 * exactly one page.
 */
package com.tormero.gallery;

import android.os.Looper;
import android.view.View;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.viewpager.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    @Test
    public void slideshowTurnsToTheNextImageAfterTheSlideTime() throws Exception {
        GalleryTestSupport.setUp();
        // Three images give the pager at least one page after the one shown first.
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 3000L);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", 2000L);
        GalleryTestSupport.addImage("Pictures/Trips", "c.png", 1000L);
        GalleryTestSupport.scan(3);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

        // openSlideActivity only records the start intent on the host's shadow; Robolectric starts
        // nothing by itself, so the next line builds the activity from that recorded intent.
        PhotoPreviewActivity.openSlideActivity(host, ImageRepository.getInstance().getAllImages(), null);
        PhotoPreviewActivity slides = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs pending main-looper tasks so the slide view is shown before its visibility is
        // checked.
        GalleryTestSupport.idle();
        assertEquals(View.VISIBLE, slides.findViewById(R.id.preview_slide_view).getVisibility());
        MyViewPager pager = slides.findViewById(R.id.preview_slide_pager);
        int first = pager.getCurrentItem();

        // Duration.ofSeconds reads slidePlayTime as seconds. The extra second moves the clock past
        // the due time, so a step scheduled exactly at the slide time has already run; for
        // example, a value of 3 gives 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConfig.slidePlayTime + 1));
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
