package com.tormero.photoeditor.ui.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.manager.params.StitchParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StitchSaveTest {

    private StitchActivity activity;

    @Before
    public void setUp() throws Exception {
        // A mounted card with room to spare, and legacy storage, so saving writes a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        // Two photos: 200x300 and 240x280.
        activity = EditorTestSupport.launch(StitchActivity.class, StitchParams.TAG,
                new StitchParams().setPhotos(EditorTestSupport.photos(2)));
    }

    /** Clicks a button past the click throttle, whose last click outlives a test. */
    private void click(int id) throws Exception {
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(id).performClick();
        EditorTestSupport.settle();
    }

    /** Saves, checks share opened with the one saved file, and returns that file decoded. */
    private Bitmap saveAndShare() throws Exception {
        click(R.id.btn_save);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            EditorTestSupport.settle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("share not opened", next);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        List<String> paths = next.<ShareParams>getParcelableExtra(ShareParams.TAG).getImagePaths();
        assertEquals(1, paths.size());
        assertTrue(new File(paths.get(0)).exists());
        Bitmap bitmap = BitmapFactory.decodeFile(paths.get(0));
        assertNotNull(bitmap);
        return bitmap;
    }

    /** The saved file is a JPEG, so colours come back close, not exact. */
    private static void assertColor(int expected, int actual) {
        assertEquals(expected & 0xF0F0F0, actual & 0xF0F0F0);
    }

    /** Stitch job: a vertical stitch is 720 wide and as tall as both photos scaled to that width. */
    @Test
    public void savingAVerticalStitchOpensShareWithOneTallImage() throws Exception {
        Bitmap bitmap = saveAndShare();
        assertEquals(720, bitmap.getWidth());
        assertEquals(720 * (300 / 200f + 280 / 240f), bitmap.getHeight(), 6);
        // The first photo (red) on top, the second (green) below it.
        assertColor(Color.RED, bitmap.getPixel(360, 10));
        assertColor(Color.GREEN, bitmap.getPixel(360, bitmap.getHeight() - 10));
    }

    /** The orientation button turns the stitch: 720 high and as wide as both photos side by side. */
    @Test
    public void aHorizontalStitchJoinsThePhotosSideBySide() throws Exception {
        click(R.id.btn_orientation);
        Bitmap bitmap = saveAndShare();
        assertEquals(720, bitmap.getHeight());
        assertEquals(720 * (200 / 300f + 240 / 280f), bitmap.getWidth(), 6);
        assertColor(Color.RED, bitmap.getPixel(10, 360));
        assertColor(Color.GREEN, bitmap.getPixel(bitmap.getWidth() - 10, 360));
    }
}
