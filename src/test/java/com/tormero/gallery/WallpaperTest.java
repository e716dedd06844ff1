/*
 * Robolectric test that cropping in SetWallpaperActivity sets a lock-screen wallpaper. One image
 * is scanned, the screen is opened in lock-screen mode through a host, and crop_complete is
 * tapped. The class-level RecordingWallpaperManager shadow must then have received a bitmap with
 * FLAG_LOCK, and the screen must finish.
 */
package com.tormero.gallery;

import android.app.WallpaperManager;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.SetWallpaperActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWallpaperManager.class)
public class WallpaperTest {

    @Test
    public void croppedImageBecomesTheLockScreenWallpaper() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        GalleryTestSupport.scan(1);
        ImageEntity image = ImageRepository.getInstance().getAllImages().get(0);
        // lastBitmap is static, so it is cleared first; otherwise a bitmap from an earlier run
        // could satisfy the wait.
        RecordingWallpaperManager.lastBitmap = null;

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetWallpaperActivity.setLockScreen(host, image);
        SetWallpaperActivity activity = Robolectric.buildActivity(SetWallpaperActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // Runs pending main-looper work before the crop button is pressed.
        GalleryTestSupport.idle();
        activity.findViewById(R.id.crop_complete).performClick();
        // The wallpaper is set off the click's own call, so the test polls for the recorded bitmap
        // and the finishing screen together.
        GalleryTestSupport.waitFor(() -> RecordingWallpaperManager.lastBitmap != null && activity.isFinishing());
        // lastWhich holds the flags of the recorded call, which must name only the lock screen.
        assertEquals(WallpaperManager.FLAG_LOCK, RecordingWallpaperManager.lastWhich);
    }
}
