/*
 * Checks the photo storage helpers. A folder saved in preferences becomes the storage path and is
 * created, and a JPEG written with tags from the exif writer reads back through ExifInterface. A
 * copy matches byte for byte and leaves its source in place, while empty values and missing inputs
 * fail. setUp initialises storage with the application; tearDown removes the stored folder so
 * later tests fall back to the default path.
 */
package com.tormero.camera.model.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import com.tormero.camera.model.storage.exif.DataWriter;
import com.tormero.camera.utils.FuDataPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Taken photos go to the chosen save folder as JPEGs carrying the EXIF tags set on the writer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStorageTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        CameraStorage.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        FuDataPreferences.getInstance().remove("storage_path");
    }

    private static byte[] jpeg() throws Exception {
        // A real 16 by 8 JPEG, encoded through ImageIO, with one red pixel at (3, 3).
        BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void photoIsWrittenWithExifIntoTheChosenFolder() throws Exception {
        File folder = new File(temp.getRoot(), "Chosen");
        FuDataPreferences.getInstance().putString("storage_path", folder.getAbsolutePath());
        assertEquals(folder.getAbsolutePath(), CameraStorage.getStoragePath());
        // Nothing in the test creates this folder, so storing or reading the path must.
        assertTrue(folder.isDirectory());

        String path = CameraStorage.getStoragePath() + "/IMG_1.jpg";
        DataWriter writer = new DataWriter();
        byte[] data = jpeg();
        // The exif of the source bytes is read first; the two tags are then set on it.
        writer.readExif(data);
        writer.setTag(writer.buildTag(DataWriter.TAG_MODEL, "Model X"));
        writer.setTag(writer.buildTag(DataWriter.TAG_MAKE, "Maker"));
        assertTrue(CameraStorage.writeJpeg(path, data, writer));

        ExifInterface exif = new ExifInterface(path);
        assertEquals("Model X", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));

        String copy = temp.getRoot() + "/copies/IMG_1.jpg";
        // The copies folder does not exist beforehand, and the third argument is false; the source
        // must still exist afterwards.
        assertTrue(CameraStorage.copyFile(path, copy, false));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(new File(copy).toPath()));
        assertTrue(new File(path).exists());
    }

    @Test
    public void rulesOfTagsAndCardGrants() {
        DataWriter writer = new DataWriter();
        // An empty value yields no tag, and a null value yields no entry.
        assertNull(writer.buildTag(DataWriter.TAG_MODEL, ""));
        assertNull(writer.addEntry(DataWriter.TAG_MANUFACTURER, null));
        // Without a card no grant is taken, and the default folder is DCIM/Camera.
        assertFalse(CameraStorage.isValidSdcardUri(
                Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A")));
        // This test stores no folder, so the root path is the preferences default key.
        assertEquals(FuDataPreferences.defaultKey, CameraStorage.getRootPath());
        assertTrue(CameraStorage.getRootPath().endsWith("/DCIM/Camera"));
    }

    @Test
    public void copyOfAMissingFileFails() {
        // A missing source makes the copy return false rather than throw.
        assertFalse(CameraStorage.copyFile(temp.getRoot() + "/none.jpg", temp.getRoot() + "/out.jpg", false));
    }
}
