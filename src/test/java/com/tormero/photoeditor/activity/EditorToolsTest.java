/*
 * Runs the photo editor's tools end to end under Robolectric with native graphics. Each test opens
 * PhotoEditorActivity on a 40x30 red-and-blue PNG, taps a tool button, works the tool's fragment
 * in R.id.fragment_container and applies it. apply() is the shared finish line. It waits until the
 * editor holds a different bitmap object, undo is enabled and the tool fragment is gone, drawing a
 * GPU view's frames by hand when one is given. near() compares colours with a tolerance. The
 * poster tests open the poster tool directly, and one of them fetches a template from LocalServer.
 * The last test works CropActivity's transform tool.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BasePagerAdapter;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.fragment.BlurFragment;
import com.tormero.photoeditor.fragment.GpuFilterFragment;
import com.tormero.photoeditor.fragment.HDRFragment;
import com.tormero.photoeditor.fragment.OverlayFragment;
import com.tormero.photoeditor.fragment.PosterFragment;
import com.tormero.photoeditor.fragment.TransformFragment;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.effects.FilterParams;
import com.tormero.photoeditor.model.filter.SoftBlurFilter;
import com.tormero.photoeditor.model.filter.ZoomBlurFilter;
import com.tormero.photoeditor.model.filter.base.FilterGroup;
import com.tormero.photoeditor.view.CursorSeekBar;
import com.tormero.photoeditor.view.GPUImageView;
import com.tormero.photoeditor.view.crop.CropImageView;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EditorToolsTest {
    /**
     * JUnit makes a new instance for each test, so this is read afresh for every test.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private File source;
    /**
     * Built by the EditorTestSupport in the ui package. The overlay test uses the second photo.
     */
    private List<Photo> photos;

    @Before
    public void setUp() throws Exception {
        EditorTestSupport.grantStorage();
        // A device with OpenGL ES 2.0, a red and a green photo, and the red and blue photo to edit.
        photos = com.tormero.photoeditor.ui.EditorTestSupport.photos(2);
        source = EditorTestSupport.writePng(new File(app.getCacheDir(), "tools"), "source.png", 40, 30);
    }

    /** The editor on the red and blue photo, first opening the tool a caller names, if any. */
    private PhotoEditorActivity openEditor(String tool) throws Exception {
        // The tool name travels in EditorParams through setOutputPath. With "Poster", the editor
        // shows PosterFragment.
        Intent intent = new Intent(app, PhotoEditorActivity.class).putExtra(EditorParams.TAG,
                new EditorParams().setPath(source.getAbsolutePath()).setOutputPath(tool));
        PhotoEditorActivity activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.layout_image_current);
        // No tool is tapped until the loaded photo has reached the main image view.
        EditorTestSupport.waitUntil(() -> image.getDrawable() != null);
        return activity;
    }

    /** Taps the editor's button; returns the view of the tool it shows, which must be the given one. */
    private static View tap(PhotoEditorActivity activity, int button, Class<? extends Fragment> tool) throws Exception {
        // Without this reset, the click could be swallowed as coming too soon after a tap from an
        // earlier test.
        EditorTestSupport.passClickThrottle();
        activity.findViewById(button).performClick();
        // A null tool skips the check. It is used for buttons that open a popup or another screen
        // instead of a fragment.
        return tool == null ? null : shown(activity, tool);
    }

    private static View shown(FragmentActivity screen, Class<? extends Fragment> tool) {
        // Idling commits the fragment transaction the click posted, so findFragmentById sees the
        // new tool.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Comparing classes, or null when nothing is shown, makes a failure name what is actually
        // there.
        assertEquals(tool, fragment == null ? null : fragment.getClass());
        return fragment.getView();
    }

    /** Applies the tool; a GPU view's GL thread draws only on a surface the host lacks, so it is drawn here. */
    private static Bitmap apply(PhotoEditorActivity activity, View tool, int apply, GPUImageView gpu) throws Exception {
        // Kept by reference. The apply is over once the editor holds a different bitmap object.
        Bitmap before = activity.getCurrentBitmap();
        tool.findViewById(apply).performClick();
        // Done once the result replaces the photo, undo is on and the tool has gone.
        EditorTestSupport.waitUntil(() -> {
            if (gpu != null) {
                // Each poll draws one frame with the renderer read from the view's private field,
                // standing in for the GL thread.
                ReflectionHelpers.<GLSurfaceView.Renderer>getField(gpu.getChildAt(0), "mRenderer").onDrawFrame(null);
            }
            // Waiting on all three conditions means the returned bitmap is the one the tool
            // committed, with undo able to take it back.
            return activity.getCurrentBitmap() != before && activity.findViewById(R.id.btn_undo).isEnabled()
                    && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null;
        });
        return activity.getCurrentBitmap();
    }

    /** Whether the pixel has about the colour (saving and scaling shift channels a little). */
    private static boolean near(int pixel, int color) {
        // Sums the absolute channel differences and needs less than 40, ignoring alpha. For
        // example, (230, 10, 5) against pure red gives 25 + 10 + 5 = 40, so it is not near.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void theFilterButtonsAdjustSliderSetsItsFilterAndApplyReplacesThePhoto() throws Exception {
        PhotoEditorActivity activity = openEditor(null);
        View filter = tap(activity, R.id.btn_filter, GpuFilterFragment.class);
        // The button opens the adjust page; its second row is brightness, the group's second filter.
        ((RecyclerView) filter.findViewById(R.id.rv_adjust)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((SeekBar) ((ViewGroup) filter.findViewById(R.id.layout_adjust_seek_bar)).getChildAt(1)).setProgress(80);
        GPUImageView gpu = filter.findViewById(R.id.gpu_image_view);
        // The slider's value reaches the filter at index 1 of the GPU view's FilterGroup and is
        // read back through FilterParams as 80.
        assertEquals(80, FilterParams.getValue(((FilterGroup) gpu.getFilter()).getFilters().get(1)));
        // The applied result is expected to be 320 wide, against the 40-pixel source.
        assertEquals(320, apply(activity, filter, R.id.btn_save, gpu).getWidth());
    }

    @Test
    public void blurAndHdrFromTheBlurMenuEachReplaceThePhoto() throws Exception {
        PhotoEditorActivity activity = openEditor(null);
        tap(activity, R.id.btn_blur, null);
        // The blur button opens a popup rather than a fragment. Its first option leads to
        // BlurFragment and its second to HDRFragment.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.blurOptionFirst).performClick();
        View blur = shown(activity, BlurFragment.class);
        GPUImageView gpu = blur.findViewById(R.id.gpu_image);
        // Zoom blur first, soft blur from its tab.
        assertTrue(gpu.getFilter() instanceof ZoomBlurFilter);
        blur.findViewById(R.id.blur_soft).performClick();
        assertTrue(gpu.getFilter() instanceof SoftBlurFilter);
        assertEquals(320, apply(activity, blur, R.id.btn_save, gpu).getWidth());

        tap(activity, R.id.btn_blur, null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.blurOptionSecond).performClick();
        // HDR has no GPU view to drive and applies through its own saveButton.
        assertEquals(320, apply(activity, shown(activity, HDRFragment.class), R.id.saveButton, null).getWidth());
    }

    @Test
    public void aPickedOverlayPhotoIsLaidOverThePhoto() throws Exception {
        // The repository holds only photos.get(1), the green photo, for the picker to list.
        PhotoEditorManager.init(app, null, new EditorTestSupport.ListRepository(photos.get(1)));
        PhotoEditorActivity activity = openEditor(null);
        tap(activity, R.id.btn_overlay, null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        RecyclerView grid = select.findViewById(AppResources.IdRes.rv_photo);
        EditorTestSupport.waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        EditorTestSupport.passClickThrottle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Hands the picker's result back to the editor as if the picked screen had returned.
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        View overlay = shown(activity, OverlayFragment.class);
        StickerView stickers = overlay.findViewById(R.id.sticker_view);
        // The picked photo arrives in the overlay as a sticker once it has loaded.
        EditorTestSupport.waitUntil(() -> stickers.getStickers().size() == 1);
        Bitmap result = apply(activity, overlay, R.id.btn_save, null);
        // The picked green photo lies in the middle, over the edited photo.
        assertTrue(near(result.getPixel(result.getWidth() / 2, result.getHeight() / 2), Color.GREEN));
        // A corner pixel stays the source's red, so the overlay did not cover the whole photo.
        assertTrue(near(result.getPixel(2, 2), Color.RED));
    }

    @Test
    public void thePosterToolPutsThePhotoInATemplateFromTheServer() throws Exception {
        // Serves the template list and the files the poster tool downloads.
        LocalServer.start();
        View poster = shown(openEditor("Poster"), PosterFragment.class);
        PhotoEditorActivity activity = (PhotoEditorActivity) poster.getContext();
        RecyclerView types = poster.findViewById(R.id.rv_type);
        BasePagerAdapter pages = (BasePagerAdapter) ((ViewPager) poster.findViewById(R.id.view_pager)).getAdapter();
        EditorTestSupport.waitUntil(() -> types.findViewHolderForAdapterPosition(1) != null);
        // The "Poster" tab lists the server's one-photo template once the server's list is in.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The page exists and fills only after the server's list arrives, so the test waits for
        // both.
        EditorTestSupport.waitUntil(() -> pages.getPage(1) != null
                && ((RecyclerView) pages.getPage(1).getContentView()).getAdapter().getItemCount() == 1);
        RecyclerView templates = (RecyclerView) pages.getPage(1).getContentView();
        // Lays the list out so its view holders exist for the taps below.
        com.tormero.photoeditor.ui.EditorTestSupport.layout(templates);
        // The first tap downloads the template, the next one picks it.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The downloaded frame file under templatePath is taken as the sign that the download has
        // finished.
        EditorTestSupport.waitUntil(() -> new File(DownloadUrls.templatePath, "poster2/frame").exists());
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap result = apply(activity, poster, R.id.btn_save, null);
        // The square frame's border surrounds the red and blue photo.
        assertEquals(result.getWidth(), result.getHeight());
        // A corner that is neither red nor blue belongs to the frame's border.
        assertFalse(near(result.getPixel(2, 2), Color.RED) || near(result.getPixel(2, 2), Color.BLUE));
        assertTrue(near(result.getPixel(result.getWidth() / 4, result.getHeight() / 2), Color.RED));
    }

    @Test
    public void thePosterToolsPhotoFillsItsDrawerBelowTheTitleBar() throws Exception {
        View poster = shown(openEditor("Poster"), PosterFragment.class);
        View drawer = poster.findViewById(R.id.vertical_drawer_layout);
        // The drawer sits below the title bar; the photo area fills the drawer, not more.
        assertTrue(drawer.getTop() > 0);
        // The content view's bottom equalling the drawer's height means the photo area ends
        // exactly where the drawer does.
        assertEquals(drawer.getHeight(), poster.findViewById(R.id.content_view).getBottom());
    }

    @Test
    public void theCropScreensTransformTurnsThePhotoItSaves() throws Exception {
        // Built straight from an intent with the source path; no caller is involved.
        Intent intent = new Intent(app, CropActivity.class).putExtra(CropActivity.CROP_PATH, source.getAbsolutePath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView image = crop.findViewById(R.id.crop_image_view);
        EditorTestSupport.waitUntil(() -> !image.getCropRect().isEmpty());
        crop.findViewById(R.id.crop_transform).performClick();
        // The transform tool works on a bitmap the crop screen prepares, so the fragment is
        // checked only once that bitmap exists.
        EditorTestSupport.waitUntil(() -> crop.getTransformBitmap() != null);
        View transform = shown(crop, TransformFragment.class);
        // Twenty degrees on the angle scale turn the photo clockwise.
        ((CursorSeekBar) transform.findViewById(R.id.cursorSeekBar)).setProgress(20, true);
        transform.findViewById(R.id.btnApply).performClick();
        // Apply closes the tool, and the test saves only after that.
        EditorTestSupport.waitUntil(() -> crop.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
        crop.findViewById(R.id.crop_save).performClick();
        EditorTestSupport.waitUntil(crop::isFinishing);

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(CropActivity.CROP_PATH));
        // Left of the middle, the top edge stays red while the bottom edge turns blue.
        int x = saved.getWidth() * 7 / 16;
        assertTrue(near(saved.getPixel(x, 1), Color.RED));
        assertTrue(near(saved.getPixel(x, saved.getHeight() - 2), Color.BLUE));
    }
}
