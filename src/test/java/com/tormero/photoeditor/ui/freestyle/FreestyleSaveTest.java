/*
 * Runs the freestyle editor on two generated photos, presses save, and checks that the share
 * screen receives a file holding the rendered canvas. Storage is faked as a mounted, legacy
 * external card with free space before the activity is launched. The test then pumps the main
 * thread until an activity start is queued. Finally it decodes the saved image, checks its size
 * against the export setting and the on-screen canvas shape, and looks for both photo colours in
 * its pixels.
 */
package com.tormero.photoeditor.ui.freestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreestyleSaveTest {

    /** Freestyle job: saving draws the canvas with its photos and opens share with the file. */
    @Test
    public void savingOpensShareWithTheCanvas() throws Exception {
        // A mounted card with room to spare, and legacy storage, so saving writes a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Registers block counts for the storage root so that a free-space check on that path sees
        // room; the three counts are total, free and available blocks.
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        FreestyleActivity activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(EditorTestSupport.photos(2)));
        View canvasView = activity.findViewById(R.id.freestyle_parent_view);

        // Save is clicked directly rather than through a helper, so the click throttle is passed
        // by hand first.
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.save_btn).performClick();
        // Saving does not finish within one settle, so the loop settles up to 30 times and stops
        // as soon as a started activity is queued; a save that never opens share fails at the
        // assertions below instead of hanging.
        for (int i = 0; i < 30 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            EditorTestSupport.settle();
        }

        // This consumes the intent that peekNextStartedActivity only looked at in the loop.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareParams params = next.getParcelableExtra(ShareParams.TAG);
        File saved = new File(params.getImagePaths().get(0));
        assertTrue(saved.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // Export width, and the canvas's own shape (the free ratio fills the space on screen).
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        assertEquals(AppSettings.getInstance().getExportMaxSize(), w);
        // Height follows the canvas aspect: with a 1080 export width and a 400x600 canvas, h must
        // be 1080 * 600 / 400 = 1620, within one pixel for rounding.
        assertEquals(w * canvasView.getHeight() / (float) canvasView.getWidth(), h, 1f);
        // Both photos (red and green) are drawn on the canvas.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean red = false, green = false;
        // One pass over every pixel; each flag stays true once any pixel is strongly that colour,
        // and the loose thresholds absorb compression and scaling.
        for (int p : pixels) {
            red |= Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
            green |= Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60;
        }
        assertTrue(red && green);
    }
}
