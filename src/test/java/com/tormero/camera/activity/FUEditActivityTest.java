/*
 * Runs the re-edit screen on a small JPEG written to a temporary folder. It opens the beauty and
 * sticker panels through the activity's overlay manager and closes them with Back. It then saves
 * and checks two things: the share screen is started, and one file whose EXIF holds the device
 * model lands in the configured save folder. setUp clears the preferences and initialises
 * CameraStorage. The test points storage_path at a temporary folder, and tearDown removes that key
 * again.
 */
package com.tormero.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.faceunity.a.f.n;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.gallery.util.FileUtils;
import com.tormero.photoeditor.activity.ShareActivity;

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
import java.time.Duration;

/**
 * Re-edit: beauty, filter and sticker panels open over the photo, and save writes the rendered
 * photo to the save folder and opens the share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FUEditActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
        CameraStorage.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The TemporaryFolder is deleted after each test, so a storage_path left behind would send
        // later saves to a folder that no longer exists.
        FuDataPreferences.getInstance().remove("storage_path");
    }

    @Test
    public void panelsOpenAndSaveWritesTheEditedPhoto() throws Exception {
        File saveFolder = temp.newFolder("Camera");
        FuDataPreferences.getInstance().putString("storage_path", saveFolder.getAbsolutePath());
        File photo = temp.newFile("IMG_old.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 bitmap compressed at quality 90 gives the editor a real JPEG to
            // decode; createImageEntity below is given the same size.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FUEditActivity.class)
                .putExtra("KEY_IMAGE", FileUtils.createImageEntity(photo.getAbsolutePath(), 1, 64, 48, 0L));
        FUEditActivity activity = Robolectric.buildActivity(FUEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Panels slide in and out; back is ignored until the slide has ended.
        activity.findViewById(R.id.fu_edit_beauty).performClick();
        // One second of looper time lets the slide-in finish; otherwise the Back press below would
        // be ignored.
        settle();
        BottomOverlayManager panels = panels(activity);
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_BEAUTY, panels.getTopOverlayType());
        activity.onBackPressed();
        settle();
        // Back from a panel returns to the edit overlay instead of finishing the screen.
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_EDIT, panels.getTopOverlayType());
        activity.findViewById(R.id.fu_edit_sticker).performClick();
        settle();
        assertEquals(BottomOverlayManager.OVERLAY_TYPE_STICKER, panels.getTopOverlayType());
        activity.onBackPressed();
        settle();

        activity.findViewById(R.id.fu_edit_save).performClick();
        // After save is pressed, the test calls onRenderAfter itself with the photo's 64 by 48
        // size, since no GL rendering happens here.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onRenderAfter(new n(new n.b_2(3, 64, 48)), null);
        Intent next = null;
        // The write and the start of ShareActivity happen asynchronously, so this polls up to 100
        // times 50 ms apart, about 5 s.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File[] saved = saveFolder.listFiles();
        // The save folder started empty, so a single file means exactly one saved photo.
        assertEquals(1, saved.length);
        assertEquals(Build.MODEL, new ExifInterface(saved[0].getAbsolutePath())
                .getAttribute(ExifInterface.TAG_MODEL));
    }

    private static void settle() {
        // Advances the main looper's clock by a second, which runs timed callbacks such as panel
        // animations without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static BottomOverlayManager panels(FUEditActivity activity) throws Exception {
        // The overlay manager is read from the activity's private field by reflection.
        java.lang.reflect.Field field = FUEditActivity.class.getDeclaredField("mCameraBottomController");
        field.setAccessible(true);
        return (BottomOverlayManager) field.get(activity);
    }
}
