package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;


import androidx.fragment.app.Fragment;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.dialog.DialogExit;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.fragment.CropFragment;
import com.tormero.photoeditor.fragment.CutoutFragment;
import com.tormero.photoeditor.fragment.DecorateFragment;
import com.tormero.photoeditor.fragment.DrawFragment;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.fragment.FrameFragment;
import com.tormero.photoeditor.fragment.MirrorFragment;
import com.tormero.photoeditor.fragment.MosaicFragment;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    private Application app;
    private File source;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        // A mounted card with room to spare, and legacy storage, so saving writes a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        source = EditorTestSupport.writePng(new File(app.getCacheDir(), "edit"), "source.png", 40, 30);
        PhotoEditorManager.init(app, null, new EditorTestSupport.ListRepository());
    }

    private PhotoEditorActivity openEditor() throws Exception {
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(EditorParams.TAG, new EditorParams().setPath(source.getAbsolutePath()));
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.layout_image_current);
        EditorTestSupport.waitUntil(() -> image.getDrawable() != null);
        return activity;
    }

    @Test
    public void savingOpensShareWithTheSavedPhoto() throws Exception {
        PhotoEditorActivity activity = openEditor();

        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_save).performClick();
        EditorTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareParams params = next.getParcelableExtra(ShareParams.TAG);
        File saved = new File(params.getImagePaths().get(0));
        assertTrue(saved.exists());
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull(bitmap);
        // The editor loads small photos at screen width; the 4:3 source keeps its shape.
        assertEquals(bitmap.getWidth() * 3, bitmap.getHeight() * 4);
    }

    /** Opens the crop tool, turns the photo a quarter and applies it. */
    private View rotateWithTheCropTool(PhotoEditorActivity activity) throws Exception {
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment crop = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(crop instanceof CropFragment);
        crop.getView().findViewById(R.id.btn_rotate).performClick();
        crop.getView().findViewById(R.id.btn_save).performClick();
        View undo = activity.findViewById(R.id.btn_undo);
        EditorTestSupport.waitUntil(undo::isEnabled);
        return undo;
    }

    @Test
    public void theCropToolChangesThePhotoAndUndoRestoresIt() throws Exception {
        PhotoEditorActivity activity = openEditor();
        assertTrue(activity.getCurrentBitmap().getWidth() > activity.getCurrentBitmap().getHeight());

        View undo = rotateWithTheCropTool(activity);
        // Rotated by a quarter turn, the landscape photo is now portrait.
        assertTrue(activity.getCurrentBitmap().getWidth() < activity.getCurrentBitmap().getHeight());

        EditorTestSupport.passClickThrottle();
        undo.performClick();
        EditorTestSupport.waitUntil(() -> activity.getCurrentBitmap().getWidth() > activity.getCurrentBitmap().getHeight());
    }

    @Test
    public void leavingWithChangesAsksFirstAndExitCloses() throws Exception {
        PhotoEditorActivity activity = openEditor();
        rotateWithTheCropTool(activity);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        DialogExit dialog = (DialogExit) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogExit.class.getSimpleName());
        dialog.getView().findViewById(R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachToolButtonOpensItsTool() throws Exception {
        PhotoEditorActivity activity = openEditor();
        // The filter, blur and HDR tools draw through OpenGL, which the test host lacks.
        int[] buttons = {R.id.btn_fit, R.id.btn_draw, R.id.btn_mosaic, R.id.btn_mirror,
                R.id.btn_frame, R.id.btn_element, R.id.btn_cutout};
        Class<?>[] tools = {FitFragment.class, DrawFragment.class, MosaicFragment.class,
                MirrorFragment.class, FrameFragment.class, DecorateFragment.class, CutoutFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            EditorTestSupport.passClickThrottle();
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tool = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(tools[i], tool.getClass());
            activity.removeFragment((BaseFragment) tool);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
