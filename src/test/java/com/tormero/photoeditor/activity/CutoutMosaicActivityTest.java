/*
 * Opens the cutout and mosaic screens the way a caller would: PhotoIntents starts them from a bare
 * activity, and the intent the shadow recorded builds the screen. setUp writes a fresh 40x30 PNG
 * and creates a new caller for every test. result() then reads the finishing screen's result code
 * and decodes the file named under the extra it is given. The last test passes a path that was
 * never written and expects the mosaic screen to end with RESULT_CANCELED.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;


import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.utils.PhotoIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Cutout and mosaic are opened through PhotoIntents and hand their result file back. */
@RunWith(RobolectricTestRunner.class)
public class CutoutMosaicActivityTest {

    private Application app;
    private File source;
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        source = EditorTestSupport.writePng(new File(app.getCacheDir(), "tools"), "source.png", 40, 30);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fails unless the screen set RESULT_OK and its result file decodes to a bitmap. The extra key
     * differs between the two screens.
     */
    private Bitmap result(Activity activity, String key) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap bitmap = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra(key));
        assertNotNull(bitmap);
        return bitmap;
    }

    @Test
    public void cutoutReturnsThePngItSaved() throws Exception {
        PhotoIntents.openCutoutEditor(caller, source.getAbsolutePath(), 0, 82);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        // A width above zero means the cutout view has been laid out. The sleep and idle that
        // follow give its image load time to land before saving.
        EditorTestSupport.waitUntil(() -> cutout.findViewById(AppResources.IdRes.cutout_view).getWidth() > 0);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        cutout.findViewById(AppResources.IdRes.btn_save).performClick();
        EditorTestSupport.waitUntil(cutout::isFinishing);

        Bitmap bitmap = result(cutout, CutoutActivity.CUTOUT_PATH);
        // ARGB_8888 carries an alpha channel, so the saved file can hold transparent pixels.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    }

    @Test
    public void mosaicReturnsTheSavedImage() throws Exception {
        PhotoIntents.openMosaicEditor(caller, source.getAbsolutePath(), 66);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, intent).setup().get();
        ViewGroup container = mosaic.findViewById(AppResources.IdRes.mosaic_doodle_container);
        // A child view in the container is taken as the sign that the screen is ready to save.
        EditorTestSupport.waitUntil(() -> container.getChildCount() > 0);

        mosaic.findViewById(AppResources.IdRes.btn_save).performClick();
        EditorTestSupport.waitUntil(mosaic::isFinishing);

        Bitmap bitmap = result(mosaic, MosaicActivity.MOSAIC_PATH);
        // Loaded to fill 1024 px bounds, the 4:3 source keeps its shape.
        assertTrue(Math.abs(bitmap.getWidth() * 3 - bitmap.getHeight() * 4) <= 4);
    }

    @Test
    public void mosaicClosesWhenItsImageCannotBeLoaded() throws Exception {
        // This file sits beside the source in the same directory but is never written, so loading
        // it fails.
        PhotoIntents.openMosaicEditor(caller, new File(source.getParentFile(), "missing.png").getAbsolutePath(), 66);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, intent).setup().get();
        EditorTestSupport.waitUntil(mosaic::isFinishing);
        // No result was set, so the code stays RESULT_CANCELED, an activity's default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mosaic).getResultCode());
    }
}
