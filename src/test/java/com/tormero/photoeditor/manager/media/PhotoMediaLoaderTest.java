/*
 * Exercises the media loader and the photo DAO against a fake MediaStore provider whose query
 * returns the shared ROWS as a MatrixCursor. Before each test the singletons of PhotoDao and
 * PhotoMediaLoader are cleared by reflection and initialScanDone is reset, so no state carries
 * over from an earlier test. Scans run off the test thread, so the tests poll a flag with short
 * sleeps and then idle the main looper before reading the repository. The cases are a full scan, a
 * photo with no bucket name, and a query that fails.
 */
package com.tormero.photoeditor.manager.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepository;
import com.tormero.photoeditor.model.photo.PhotoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoMediaLoaderTest {

    /** MediaStore rows of the test: id, path, taken, modified, bucket id, bucket name. */
    static final List<Object[]> ROWS = new ArrayList<>();

    /**
     * Only query matters to the loader here. The write methods do nothing and report no rows
     * changed.
     */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for, so the fake works
            // with any column list whose length matches the rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{PhotoDao.class, PhotoMediaLoader.class}) {
            // Setting the static instance to null makes the next getInstance build a fresh object.
            // Both classes must declare a static field named instance, or getDeclaredField throws
            // and every test fails in setUp.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Reset so that the polling loop below waits for this test's scan, not one that finished
        // earlier in the JVM.
        PhotoMediaLoader.initialScanDone = false;
        ROWS.clear();
    }

    /**
     * Creates the parent folders and writes three bytes, so the file exists and is not empty when
     * the loader checks it. The absolute path is returned for use as a row's path value.
     */
    private static String photoFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void scanListsAlbumsAndPhotosAndTellsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        app.getSharedPreferences("supads.agree_policy", 0).edit().putBoolean("supads.agree_policy", true).commit();
        // Registered under MediaStore's authority, so content resolver queries on MediaStore URIs
        // reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        File dir = app.getFilesDir();
        ROWS.add(new Object[]{1L, photoFile(dir, "Camera/a.jpg"), 3000L, 3L, 10L, "Camera"});
        ROWS.add(new Object[]{2L, photoFile(dir, "Trips/b.jpg"), 2000L, 2L, 20L, "Trips"});
        ROWS.add(new Object[]{3L, photoFile(dir, "Trips/c.jpg"), 1000L, 1L, 20L, "Trips"});
        // This path is never written, so of the four rows Camera keeps one photo and Trips two.
        // That gives three photos and a Trips count of 2.
        ROWS.add(new Object[]{4L, new File(dir, "Trips/gone.jpg").getAbsolutePath(), 500L, 1L, 20L, "Trips"});

        PhotoEditorManager.init(app, null, null);
        final int[] changes = {0};
        PhotoMediaLoader.getInstance().addListener(() -> changes[0]++);
        PhotoMediaLoader.getInstance().reloadPhotosAsync();
        // Waits at most 200 × 20 ms = 4 s for the first scan. The extra 100 ms and the looper idle
        // give the file-checking scan and any listener calls posted to the main thread time to
        // finish.
        for (int i = 0; i < 200 && !PhotoMediaLoader.initialScanDone; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        PhotoRepository repository = PhotoEditorManager.getRepository();
        List<Photo> photos = repository.getAllPhotos();
        // The missing file is dropped by the second scan, which checks the files.
        assertEquals(3, photos.size());
        List<Album> albums = repository.getAlbums();
        // "All photos" first, then the camera album, then the others by name.
        assertEquals(3, albums.size());
        assertEquals(-100L, albums.get(0).getBucketId());
        assertEquals("Camera", albums.get(1).getBucketDisplayName());
        Album trips = albums.get(2);
        // Two, not three: the entry for gone.jpg was removed when the file was found missing.
        assertEquals(2, trips.getCount());
        assertEquals(2, repository.getPhotosByAlbum(trips).size());
        // At least one change call is enough, because the number of notifications per reload is
        // not fixed by this test.
        assertTrue(changes[0] > 0);
    }

    @Test
    public void aPhotoWithoutBucketNameKeepsItsAlbumAndTheLaterOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        Photo unnamed = new Photo();
        unnamed.setData(photoFile(app.getFilesDir(), "x.jpg"));
        unnamed.setBucketId(30L);
        Photo trip = new Photo();
        trip.setData(photoFile(app.getFilesDir(), "Trips/b.jpg"));
        trip.setBucketId(20L);
        trip.setBucketName("Trips");
        // The unnamed photo is inserted first. A null name that broke album building would
        // therefore also lose the Trips album after it, and the count of 3 checks both.
        PhotoDao.getInstance().insertPhoto(unnamed);
        PhotoDao.getInstance().insertPhoto(trip);
        // "All photos", then the unnamed album and "Trips".
        assertEquals(3, PhotoDao.getInstance().queryAlbums().size());
    }

    /** A media store whose provider fails: the query answers no cursor. */
    public static class FailingMediaStore extends FakeMediaStore {
        /**
         * Volatile because the scan thread sets it and the test thread polls it.
         */
        static volatile boolean asked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Set before returning null, so the test knows the loader reached the failing query.
            asked = true;
            return null;
        }
    }

    @Test
    public void aFailedMediaStoreQueryKeepsTheStoredPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        // The first scan runs against the working fake with a single Camera row.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        ROWS.add(new Object[]{1L, photoFile(app.getFilesDir(), "Camera/a.jpg"), 3000L, 3L, 10L, "Camera"});
        PhotoEditorManager.init(app, null, null);
        PhotoMediaLoader.getInstance().reloadPhotosAsync();
        for (int i = 0; i < 200 && !PhotoMediaLoader.initialScanDone; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(1, PhotoEditorManager.getRepository().getAllPhotos().size());

        // The next scan meets a failing media store; the photo stays listed.
        FailingMediaStore.asked = false;
        // Replaces the provider under the same authority, so the next scan's query reaches
        // FailingMediaStore.
        Robolectric.setupContentProvider(FailingMediaStore.class, MediaStore.AUTHORITY);
        PhotoMediaLoader.getInstance().reloadPhotosAsync();
        // Polls asked rather than initialScanDone, because that flag is already true from the
        // first scan.
        for (int i = 0; i < 200 && !FailingMediaStore.asked; i++) {
            Thread.sleep(20);
        }
        // Gives the scan time to finish handling the null cursor before the stored list is
        // checked.
        Thread.sleep(200);
        assertTrue(FailingMediaStore.asked);
        assertEquals(1, PhotoEditorManager.getRepository().getAllPhotos().size());
    }
}
