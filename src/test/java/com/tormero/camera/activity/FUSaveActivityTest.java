/*
 * Covers the save screen for a photo kept in the app cache. Save writes one JPEG to the configured
 * folder, with the device model and width in its EXIF, and finishes. Edit starts FUEditActivity
 * with the same ImageEntity. Share starts a chooser around an ACTION_SEND whose stream URI ends in
 * the photo's name. setUp resets the ad counter and preferences, points storage_path at a
 * temporary folder, writes a 72 by 128 JPEG and builds the activity, so every test begins on a
 * fresh screen. tearDown drops storage_path because the folder is deleted with the rule.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.faceunity.a.f.n;
import com.tormero.adv.display.LimitShower;
import com.tormero.beautycam.R;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The save screen shows a photo taken with auto-save off; saving writes the rendered photo to the
 * save folder, share offers it to other apps, and edit opens the re-edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FUSaveActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FUSaveActivity activity;
    private File saveFolder;

    @Before
    public void setUp() throws Exception {
        // The ad gate's call counter is static: earlier tests' calls would open the gift page.
        LimitShower.resetIntervalCount();
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        saveFolder = temp.newFolder("Camera");
        FuDataPreferences.getInstance().putString("storage_path", saveFolder.getAbsolutePath());
        CameraStorage.init(RuntimeEnvironment.getApplication());

        // The camera keeps a photo taken with auto-save off in its cache.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_taken.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Width 72 and height 128 match the bitmap written above; the save test reads the width
        // back from the EXIF.
        ImageEntity entity = FileUtils.createImageEntity(photo.getAbsolutePath(), 1, 72, 128, 0L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FUSaveActivity.class)
                .putExtra("KEY_IMAGE", entity);
        activity = Robolectric.buildActivity(FUSaveActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        FuDataPreferences.getInstance().remove("storage_path");
    }

    @Test
    public void saveWritesTheRenderedPhotoToTheSaveFolder() throws Exception {
        // A photo offers no video playback.
        assertEquals(View.GONE, activity.findViewById(R.id.camera_video_play).getVisibility());

        activity.findViewById(R.id.camera_save_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After save is pressed, the test calls onRenderAfter itself with the photo's 72 by 128
        // size.
        activity.onRenderAfter(new n(new n.b_2(7, 72, 128)), null);
        // The activity finishing marks the end of the save; this polls up to 100 times 50 ms
        // apart, about 5 s.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        File[] files = saveFolder.listFiles();
        assertEquals(1, files.length);
        ExifInterface exif = new ExifInterface(files[0].getAbsolutePath());
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        // Width 72 shows the saved image kept the photo's size.
        assertEquals(72, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
    }

    @Test
    public void editOpensTheReEditScreenWithThePhoto() {
        activity.findViewById(R.id.camera_save_edit).performClick();
        // Runs anything the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FUEditActivity.class.getName(), next.getComponent().getClassName());
        ImageEntity entity = next.getParcelableExtra("KEY_IMAGE");
        // The path still ends in the cached file's name, so the editor receives the taken photo
        // itself.
        assertTrue(entity.getPath().endsWith("IMG_taken.jpg"));
    }

    /** FileProvider keeps the folders of the first application it served: an earlier test's. */
    private static void clearFileProviderRoots() throws Exception {
        // Clearing this static map makes FileProvider read its paths again for the current test's
        // application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void shareOffersThePhotoToOtherApps() throws Exception {
        // Clearing both before and after, the second in a finally, keeps roots from an earlier
        // test out of this one and keeps this test's roots out of later ones.
        clearFileProviderRoots();
        try {
            activity.findViewById(R.id.camera_save_share).performClick();
        } finally {
            clearFileProviderRoots();
        }

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI's last segment is the cached file's name, so the photo in the cache is
        // what gets shared.
        assertEquals("IMG_taken.jpg", photo.getLastPathSegment());
    }
}
