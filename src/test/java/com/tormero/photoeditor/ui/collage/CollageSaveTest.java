/*
 * Saves a two-photo collage and checks the file handed to the share screen. setUp makes external
 * storage look mounted, legacy and roomy so the save can write. saveAndShare clicks save, waits
 * for ShareActivity to start, decodes the saved file and checks its width against the export size
 * setting. The tests then check the colours and the aspect ratio chosen in the ratio panel.
 */
package com.tormero.photoeditor.ui.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageSaveTest {

    private CollageActivity activity;

    @Before
    public void setUp() throws Exception {
        // A mounted card with room to spare, and legacy storage, so saving writes a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Registers 100000 blocks as total, free and available at the root path, so a free-space
        // check finds room.
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(EditorTestSupport.photos(2)));
    }

    /** Clicks save and returns the image the share screen is opened with. */
    private Bitmap saveAndShare() throws Exception {
        com.tormero.photoeditor.activity.EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_save).performClick();
        // Up to 30 settle rounds, each about a second of idling and sleeping, stopping once any
        // activity start is queued; peek leaves that start in the queue.
        for (int i = 0; i < 30 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            EditorTestSupport.settle();
        }
        // getNextStartedActivity takes the queued start off the queue.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareParams params = next.getParcelableExtra(ShareParams.TAG);
        File saved = new File(params.getImagePaths().get(0));
        assertTrue(saved.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // The saved width equals the export maximum, whatever size the screen gave the collage.
        assertEquals(AppSettings.getInstance().getExportMaxSize(), bitmap.getWidth());
        return bitmap;
    }

    /** Collage job: saving draws the square collage of both photos and opens share with it. */
    @Test
    public void savingOpensShareWithTheCollage() throws Exception {
        Bitmap bitmap = saveAndShare();
        // The default collage is square.
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        // Both photos (red and green) are drawn in their cells.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean red = false, green = false;
        for (int p : pixels) {
            // Thresholds of 200 and 60 accept the JPEG's slightly shifted reds and greens but
            // reject blended pixels.
            red |= Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
            green |= Color.green(p) > 200 && Color.red(p) < 60 && Color.blue(p) < 60;
        }
        assertTrue(red && green);
    }

    /** A ratio chosen in the ratio panel gives the saved collage its shape. */
    @Test
    public void theChosenRatioShapesTheSavedCollage() throws Exception {
        // The panel is built for the activity, and its detached view is laid out so row 4 can be
        // clicked.
        RatioPanel panel = new RatioPanel(activity);
        EditorTestSupport.layout(panel.getContentView());
        RecyclerView list = panel.getContentView().findViewById(AppResources.IdRes.ratio_recycler);
        EditorTestSupport.clickRow(list, 4);
        EditorTestSupport.settle();
        RatioEntity ratio = activity.getCurrentRatio();
        // Row 4 must not be square, so the ratio check below can tell it apart from the default.
        assertNotEquals(ratio.getWidth(), ratio.getHeight(), 0.01f);

        Bitmap bitmap = saveAndShare();
        // The file's width over height must match the ratio within 0.02, allowing for rounding to
        // whole pixels.
        assertEquals(ratio.getWidth() / ratio.getHeight(), bitmap.getWidth() / (float) bitmap.getHeight(), 0.02f);
    }
}
