package com.tormero.photoeditor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lb.library.ClickThrottle;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoRepository;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared helpers for the photo editor screen tests. */
public final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** The user has let the app read photos, as after the welcome screen. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.STORAGE_PERMISSIONS);
    }

    /** Writes a small two-colour PNG, so a crop or a mirror changes its pixels. */
    static File writePng(File dir, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Photo photo(File file) {
        Photo photo = new Photo();
        photo.setId(1);
        photo.setData(file.getAbsolutePath());
        photo.setBucketId(7);
        photo.setBucketName("Test");
        photo.setDateTaken(file.lastModified());
        photo.setLastModify(file.lastModified());
        return photo;
    }

    /**
     * Runs the main looper on (the clock moves with it) until the condition holds, letting
     * background work finish.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Lets the next tap through the app's click throttle: its last click time outlives a test,
     * while the clock of each test starts again near zero.
     */
    public static void passClickThrottle() throws Exception {
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A repository holding one album with the given photos. */
    static final class ListRepository implements PhotoRepository {
        private final List<Photo> photos;
        final Album album = new Album();

        ListRepository(Photo... photos) {
            this.photos = new ArrayList<>();
            Collections.addAll(this.photos, photos);
            album.setBucketId(7);
            album.setBucketDisplayName("Test");
            album.setCount(photos.length);
        }

        @Override
        public List<Photo> getAllPhotos() {
            return new ArrayList<>(photos);
        }

        @Override
        public List<Photo> getPhotosByAlbum(Album album) {
            return new ArrayList<>(photos);
        }

        @Override
        public void insertPhoto(Photo newPhoto) {
            photos.add(newPhoto);
        }

        @Override
        public List<Album> getAlbums() {
            List<Album> albums = new ArrayList<>();
            albums.add(album);
            return albums;
        }
    }
}
