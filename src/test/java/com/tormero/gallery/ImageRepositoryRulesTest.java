/*
 * Checks the repository's filtering and grouping over a small seeded library. In the Trips album,
 * with one image and one video, each of the modes MODE_SINGLE, MODE_MULTI and lastVersion has to
 * return its expected items. The video group with id 3 also has to return its item. The hideVideo
 * setting and a hidden album have to drop items from the full list. A second test uses dates in
 * March and April to check grouping by day and by month.
 */
package com.tormero.gallery;

import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageRepositoryRulesTest {

    @Test
    public void modesSettingsAndExcludedAlbumsFilterTheMedia() throws Exception {
        GalleryTestSupport.setUp();
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", 2000L);
        // The video is counted by scan, so three media are expected in all.
        GalleryTestSupport.addVideo("Pictures/Trips", "v.mp4", 5000L);
        GalleryTestSupport.addImage("Pictures/Work", "w.png", 1000L);
        GalleryTestSupport.scan(3);
        ImageRepository repository = ImageRepository.getInstance();
        GroupEntity trips = album(repository, "Trips");

        // MODE_SINGLE yields one Trips item, MODE_MULTI puts the video first, lastVersion yields
        // both, and group id 3 yields the one video.
        assertEquals(1, repository.getImages(trips, AppConfig.MODE_SINGLE).size());
        assertTrue(repository.getImages(trips, AppConfig.MODE_MULTI).get(0).getPath().endsWith("v.mp4"));
        assertEquals(2, repository.getImages(trips, AppConfig.lastVersion).size());
        assertEquals(1, repository.getImages(new GroupEntity(3, "videos"), AppConfig.lastVersion).size());

        // With hideVideo set, the full list drops the video, so three items become two. The flag
        // is static, so it is restored right after the check.
        AppConfig.hideVideo = true;
        assertEquals(2, repository.getAllImages().size());
        AppConfig.hideVideo = false;

        // Hiding Trips leaves only w.png. Albums drop to one unless hidden ones are asked for, and
        // then both are counted.
        repository.updateHidden(trips.getBucketId(), true);
        assertEquals(1, repository.getAllImages().size());
        assertEquals(1, repository.getAllAlbums(false).size());
        assertEquals(2, repository.getAllAlbums(true).size());
    }

    @Test
    public void timelineGroupsByDayOrByMonth() throws Exception {
        GalleryTestSupport.setUp();
        Calendar day = Calendar.getInstance();
        // Noon keeps each timestamp well inside its calendar day.
        day.set(2024, Calendar.MARCH, 10, 12, 0);
        GalleryTestSupport.addImage("Pictures/Trips", "a.png", day.getTimeInMillis());
        day.set(2024, Calendar.MARCH, 12, 12, 0);
        GalleryTestSupport.addImage("Pictures/Trips", "b.png", day.getTimeInMillis());
        day.set(2024, Calendar.APRIL, 1, 12, 0);
        GalleryTestSupport.addImage("Pictures/Trips", "c.png", day.getTimeInMillis());
        GalleryTestSupport.scan(3);

        AppConfig.sortMode = AppConfig.viewMode;
        // Sort mode viewMode gives one group per day: March 10, March 12 and April 1, so three
        // groups.
        assertEquals(3, ImageRepository.getInstance().getGroups().size());
        AppConfig.sortMode = AppConfig.TYPE_PHOTO;
        // Sort mode TYPE_PHOTO groups by month. The result [1, 2] puts April, holding c.png,
        // before March, holding a.png and b.png.
        List<ImageGroupEntity> months = ImageRepository.getInstance().getGroups();
        // sortMode is static, so it is restored before the assertions.
        AppConfig.sortMode = AppConfig.viewMode;
        List<Integer> sizes = new ArrayList<>();
        for (ImageGroupEntity group : months) {
            sizes.add(group.getImages().size());
        }
        assertEquals("[1, 2]", sizes.toString());
    }

    private static GroupEntity album(ImageRepository repository, String name) {
        // Passing true includes hidden albums in the search for the named album.
        for (GroupEntity album : repository.getAllAlbums(true)) {
            if (name.equals(album.getBucketName())) {
                return album;
            }
        }
        throw new AssertionError(name);
    }
}
