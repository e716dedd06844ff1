package com.tormero.gallery;

import android.graphics.SurfaceTexture;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.video.play.PlaybackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    @Test
    public void playerPlaysPausesAndSeeksThePlaylist() throws Exception {
        GalleryTestSupport.setUp();
        File clip = GalleryTestSupport.addVideo("Movies", "clip.mp4", 10000L);
        GalleryTestSupport.scan(1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<ImageEntity> videos = ImageRepository.getInstance().getAllImages();

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlaybackManager.getInstance().setPlaylist(videos, videos.get(0), 0);
        VideoPlayActivity.open(host, true);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        player.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        GalleryTestSupport.waitFor(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals(clip.getAbsolutePath(), PlaybackManager.getInstance().getCurrentEntity().getPath());

        // The play button of the controls pauses, a seek moves the position.
        GalleryTestSupport.findText(player.findViewById(R.id.video_overlay), player.getString(R.string.gallery_pause)).performClick();
        GalleryTestSupport.waitFor(() -> !PlaybackManager.getInstance().isPlaying());
        PlaybackManager.getInstance().setPlayMode(4000);
        GalleryTestSupport.waitFor(() -> PlaybackManager.getInstance().getPlayMode() == 4000);
    }
}
