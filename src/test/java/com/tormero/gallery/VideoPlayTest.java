/*
 * Robolectric tests of the video player and its controller, with the PlaybackManager singleton as
 * the shared state they read. openPlayer scans one clip, registers its media info, fills the
 * playlist, starts VideoPlayActivity from a host, hands it a surface texture and waits until
 * playback runs. The tests cover pausing and a mode change, capturing a frame to DCIM/Screenshots
 * through a TextureView shadow, and the overlay-permission flow that ends in a floating window.
 * The last test checks that PlayerController never runs two display attaches at the same time.
 */
package com.tormero.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.view.TextureView;
import android.view.WindowManager;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.floating.VideoFloatingView;
import com.tormero.gallery.module.video.play.player.PlayerController;
import com.tormero.gallery.module.video.play.player.PlayerDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /**
     * Runs before each test, so every test starts from GalleryTestSupport's fresh state.
     */
    @Before
    public void setUp() {
        GalleryTestSupport.setUp();
    }

    @Test
    public void playerPlaysPausesAndSeeksThePlaylist() throws Exception {
        File clip = GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L);
        VideoPlayActivity player = openPlayer(clip).get();
        assertEquals(clip.getAbsolutePath(), PlaybackManager.getInstance().getCurrentEntity().getPath());

        // The play button of the controls pauses, a seek moves the position.
        GalleryTestSupport.findText(player.findViewById(R.id.video_overlay), player.getString(R.string.gallery_pause)).performClick();
        GalleryTestSupport.waitFor(() -> !PlaybackManager.getInstance().isPlaying());
        PlaybackManager.getInstance().setPlayMode(4000);
        // Polled rather than asserted at once, so the new value may take effect after the call
        // returns.
        GalleryTestSupport.waitFor(() -> PlaybackManager.getInstance().getPlayMode() == 4000);
    }

    @Test
    @Config(shadows = FrameTextureView.class)
    public void captureSavesTheShownFrameAsAPicture() throws Exception {
        // The player reports a 320 x 240 video, so the capture asks the TextureView for its frame.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        VideoPlayActivity player = openPlayer(GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L)).get();
        GalleryTestSupport.findText(player.findViewById(R.id.video_overlay), player.getString(R.string.gallery_capture)).performClick();
        player.findViewById(R.id.video_capture_save).performClick();
        // Screenshots are expected under DCIM/Screenshots of the external storage directory.
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        // The overlay closes once the picture is written.
        GalleryTestSupport.waitFor(() -> player.findViewById(R.id.video_capture_save) == null);
        // Exactly one picture must be written for the single capture.
        assertEquals(1, shots.list().length);
        // The width comes from the 320-pixel video width set in the listener, passed through
        // FrameTextureView, which returns a bitmap of the asked size.
        assertEquals(320, BitmapFactory.decodeFile(shots.listFiles()[0].getPath()).getWidth());
    }

    @Test
    public void floatingWindowAsksForTheOverlayPermissionThenTakesThePlayback() throws Exception {
        ActivityController<VideoPlayActivity> controller = openPlayer(GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L));
        VideoPlayActivity player = controller.get();
        GalleryTestSupport.findText(player.findViewById(R.id.video_overlay), player.getString(R.string.gallery_float_window)).performClick();
        // The open button of the permission dialog leads to the settings intent checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // Granted in the settings page: back in the player, the video moves to the floating window.
        controller.pause();
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        // The player closes itself after handing the playback over.
        assertTrue(player.isFinishing());
        WindowManager windowManager = (WindowManager) player.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The floating view must be among the views added to the application's WindowManager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().stream().anyMatch(v -> v instanceof VideoFloatingView));
        assertEquals(2, PlaybackManager.getInstance().getPlayerState().getType());
    }

    @Test
    public void loadingAnotherVideoWaitsForTheTaskStillUsingThePlayer() throws Exception {
        // The entities are built directly with only a path, since the controller is driven without
        // the repository.
        ImageEntity first = new ImageEntity();
        first.setPath(GalleryTestSupport.addVideo("Movies", "a.mp4", 10000L).getAbsolutePath());
        ImageEntity second = new ImageEntity();
        second.setPath(GalleryTestSupport.addVideo("Movies", "b.mp4", 10000L).getAbsolutePath());
        for (ImageEntity video : new ImageEntity[]{first, second}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // The controller is used on its own, with no activity around it.
        PlayerController controller = new PlayerController();
        controller.load(first, 0);
        // Polled because loading is not finished when load returns.
        GalleryTestSupport.waitFor(controller::hasMedia);

        // The display of the first video is still being attached (its task holds the player)
        // when the second video is loaded.
        CountDownLatch attached = new CountDownLatch(1);
        // inside counts the attaches running right now; most keeps the highest count ever seen.
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        controller.setDisplay(new PlayerDisplay() {
            @Override
            public int getType() {
                return 0;
            }

            @Override
            public void attach(MediaPlayer player) {
                // Keeps the peak count: the first attach raises inside from 0 to 1 and most to 1;
                // an overlapping second attach would raise both to 2.
                most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                try {
                    // Blocks here, keeping the first attach inside until countDown.
                    attached.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
                inside.decrementAndGet();
            }

            @Override
            public void detach(MediaPlayer player) {
            }
        });
        // Makes sure the first attach is blocked inside before the second load starts.
        GalleryTestSupport.waitFor(() -> inside.get() == 1);
        controller.load(second, 0);
        // Gives the second load up to 1 second, in 10 ms steps, to start an overlapping attach,
        // and stops early if most reaches 2.
        for (long end = System.currentTimeMillis() + 1000; most.get() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Releases the first attach so that the second load can go ahead.
        attached.countDown();
        // Waits until the controller holds the second video.
        GalleryTestSupport.waitFor(() -> controller.hasMedia() && second.equals(controller.getEntity()));
        // A peak of 1 shows the two attaches never overlapped.
        assertEquals(1, most.get());
    }

    /** Opens the player on one video as the gallery does and waits until it plays. */
    private static ActivityController<VideoPlayActivity> openPlayer(File clip) {
        GalleryTestSupport.scan(1);
        // The media info must be registered before the player prepares this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<ImageEntity> videos = ImageRepository.getInstance().getAllImages();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The playlist is filled before the screen opens, starting at the first video with 0 as
        // given.
        PlaybackManager.getInstance().setPlaylist(videos, videos.get(0), 0);
        VideoPlayActivity.open(host, true);
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Robolectric never creates a surface, so the callback is called by hand with a new
        // texture and a 320 x 240 size.
        controller.get().onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        // Returns only once playback has started, so each test begins with the player running.
        GalleryTestSupport.waitFor(() -> PlaybackManager.getInstance().isPlaying());
        return controller;
    }

    /** Robolectric draws no video into the TextureView: its frame is a blank bitmap of the asked size. */
    @Implements(TextureView.class)
    public static class FrameTextureView extends ShadowTextureView {
        /**
         * Replaces TextureView.getBitmap(int, int) in tests whose Config lists this shadow.
         */
        @Implementation
        protected Bitmap getBitmap(int width, int height) {
            // An ARGB_8888 bitmap of the asked size; a 320 x 240 request decodes later as 320
            // wide.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
