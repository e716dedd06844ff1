/*
 * Tests ImageSaver and SdCardSaveHelper with the manager initialised on a RecordingRepository, so
 * every photo the saver reports is kept in a list the tests can read. save() writes a solid 20x10
 * bitmap to a folder and records the callback's success flag and path in result. The cases are a
 * legacy-storage file save, the SD card dialog starting the document tree picker, and the dates
 * written to the media provider in seconds.
 */
package com.tormero.photoeditor.manager.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.ActivityTracker;
import com.tormero.file.FakeMediaProvider;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    /** The host's photo list, as the camera app hands one in. */
    private static class RecordingRepository implements PhotoRepository {
        final List<Photo> inserted = new ArrayList<>();

        @Override
        public List<Photo> getAllPhotos() {
            return inserted;
        }

        @Override
        public List<Photo> getPhotosByAlbum(Album album) {
            return inserted;
        }

        @Override
        public void insertPhoto(Photo newPhoto) {
            inserted.add(newPhoto);
        }

        @Override
        public List<Album> getAlbums() {
            return new ArrayList<>();
        }
    }

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private Application app;
    private RecordingRepository repository;
    /**
     * Slot 0 holds the success flag and slot 1 the saved path. The tests read it right after save
     * returns, with no wait, so they need the callback to have run by then.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityTracker.getInstance().init(app);
        repository = new RecordingRepository();
        PhotoEditorManager.init(app, null, repository);
        // Mounted external storage is set for every test before any save runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void save(File dir, String extension) {
        // A width of 20 and a height of 10 let the decoded bounds later show the file is this
        // bitmap, not an empty image.
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ImageSaver.saveBitmap(app, bitmap, dir.getAbsolutePath(), extension, (ok, path) -> {
            result[0] = ok;
            result[1] = path;
        });
    }

    @Test
    public void fileTargetWritesScansAndReportsThePicture() {
        // Legacy external storage is set so that the save takes the file-path target this test
        // expects.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        File dir = new File(app.getExternalFilesDir(null), "PhotoEditor");
        save(dir, "jpg");

        assertEquals(true, result[0]);
        String path = (String) result[1];
        assertTrue(path.startsWith(dir.getAbsolutePath()) && path.endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded, which is enough to read the width without loading the
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(20, options.outWidth);
        assertEquals(path, repository.inserted.get(0).getData());
        // The saved path must also have been passed to the media scanner, which Robolectric
        // records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void sdCardTreeDialogAsksForTheTreePermission() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SdCardSaveHelper.showDocumentTreeDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the dialog's OK button must start the tree picker on the same activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dvsdt_textview_ok).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.intent.getAction());
        // The picker is started for a result under request code 8000.
        assertEquals(8000, started.requestCode);
    }

    @Test
    public void theSystemPictureListGetsTheSaveTimeInSeconds() {
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // FakeMediaProvider receives the saver's insert, so the row can be queried back below.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        save(new File(app.getExternalFilesDir(null), "PhotoEditor"), "jpg");

        assertEquals(true, result[0]);
        // The picture list counts its dates in seconds, the app's photo list in milliseconds.
        long seconds = repository.inserted.get(0).getDateTaken() / 1000;
        // Only one picture is saved in this test, so the first row of the external files table is
        // that picture.
        try (Cursor row = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"date_added", "date_modified"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(seconds, row.getLong(0));
            assertEquals(seconds, row.getLong(1));
        }
    }
}
