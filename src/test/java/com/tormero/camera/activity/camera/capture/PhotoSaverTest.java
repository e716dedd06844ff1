package com.tormero.camera.activity.camera.capture;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.tormero.camera.utils.FuDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watermark handed to a capture is burnt into the saved photo, stretched over all of it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSaverTest {

    @Before
    public void setUp() {
        FuDataPreferences.getInstance().getPreferences().edit().clear().commit();
    }

    @Test
    public void theWatermarkIsDrawnOverTheWholePhoto() {
        Bitmap photo = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        Bitmap plain = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        PhotoSaver saver = new PhotoSaver();
        saver.stampJpeg(plain);
        assertFalse(shadowOf(plain).getDescription().contains("Bitmap (36 x 64)"));

        saver.setBitmap(Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        saver.stampJpeg(photo);
        // Robolectric records each bitmap drawn onto another, with its transform.
        String drawn = shadowOf(photo).getDescription();
        assertTrue(drawn, drawn.contains("Bitmap (36 x 64)"));
        assertTrue(drawn, drawn.contains("scale 2.0 2.0"));
    }
}
