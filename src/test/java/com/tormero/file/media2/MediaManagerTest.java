/*
 * Drives MediaManager through one media row's whole life against a fake media provider. It fills
 * and inserts a row for a real file in DCIM/Camera, then reads it back by path, by content URI and
 * by bucket. It then follows the file through a rename, clears the row's media type and deletes
 * the row. Each step depends on the row the one before left, so the calls must stay in this order.
 */
package com.tormero.file.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.tormero.file.FakeMediaProvider;
import com.tormero.file.media.FileEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    private File dir;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
    }

    private File photo(String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes give the file a non-zero length, which is stored below as the row's
            // SIZE.
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void insertUpdateListAndDeleteRowsOfRealFiles() throws Exception {
        MediaManager manager = MediaManager.getInstance();
        File a = photo("a.jpg");
        ContentValues values = new ContentValues();
        // The test expects the MIME type and display name to be derived from the path: image/jpeg
        // and a.jpg for this .jpg file.
        manager.fillContentValues(a.getPath(), a.getPath(), values);
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("a.jpg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        values.put(MediaStore.Files.FileColumns.SIZE, a.length());
        // The bucket id is the hash of the lowercased parent directory path, so the row is later
        // found by listing that directory's bucket.
        values.put(MediaStore.Files.FileColumns.BUCKET_ID, a.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        manager.insertFile(a.getPath(), values);

        FileEntity entity = manager.getFileInfo(a.getPath(), a.getPath());
        assertNotNull(entity);
        assertNotNull(MediaManager.getItemUri(RuntimeEnvironment.getApplication(), a.getPath()));
        assertEquals(Collections.singletonList(a.getPath()), manager.listPathsInBucket(dir.getPath()));

        File b = new File(dir, "b.jpg");
        // The file is renamed on disk first; updateMediaEntry must then move the row so that the
        // old path finds nothing and the new one does.
        assertTrue(a.renameTo(b));
        manager.updateMediaEntry(a.getPath(), b.getPath());
        assertNull(manager.getFileInfo(a.getPath(), a.getPath()));
        assertNotNull(manager.getFileInfo(b.getPath(), b.getPath()));

        assertTrue(manager.clearMediaType(b.getPath()));
        assertTrue(manager.deleteMedia(b.getPath()));
        // A second delete returns false because no row is left, and a media id of 0 below stands
        // for no matching row.
        assertFalse(manager.deleteMedia(b.getPath()));
        assertEquals(0, MediaManager.getMediaId(RuntimeEnvironment.getApplication(), b.getPath()));
    }
}
