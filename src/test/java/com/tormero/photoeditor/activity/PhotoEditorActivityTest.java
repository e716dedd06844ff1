/*
 * Robolectric tests, with native graphics, that drive the single-photo editor from opening a 40 by
 * 30 PNG through its tools to saving, and check the photo handed to the share screen. setUp grants
 * storage, fakes a mounted legacy card with free space, writes the source and initialises the
 * manager; openEditor then builds the activity and waits for the image. The helpers give the usual
 * order: tool opens a tool, apply applies it and waits for it to close, and save taps save and
 * decodes the share intent's first image, which the pixel checks compare through near.
 */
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
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhotoEditorActivityTest {

    /**
     * Set afresh in setUp before each test, together with source.
     */
    private Application app;
    private File source;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        // A mounted card with room to spare, and legacy storage, so saving writes a plain file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // Total, free and available blocks are all registered as 100000 for the external root, so
        // a free-space check before saving finds room.
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        source = EditorTestSupport.writePng(new File(app.getCacheDir(), "edit"), "source.png", 40, 30);
        // Initialised after the source is written; the editor gets the photo's path through the
        // intent, not the repository.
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

    /** Taps save; returns the photo the share screen is opened with. */
    private static Bitmap save(PhotoEditorActivity activity) throws Exception {
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_save).performClick();
        // Peeking waits without consuming; the get below then removes the intent, so a second save
        // in the same test waits for a fresh start instead of reading this one.
        EditorTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareParams params = next.getParcelableExtra(ShareParams.TAG);
        // Only the first image path is decoded; a null decode fails the test here rather than in
        // the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(params.getImagePaths().get(0));
        assertNotNull(bitmap);
        return bitmap;
    }

    /** Taps the editor's button; returns the view of the tool it opens. */
    private static View tool(PhotoEditorActivity activity, int button) throws Exception {
        EditorTestSupport.passClickThrottle();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the fragment transaction commit, after which the container holds the
        // tool's fragment, whose root view is returned.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Applies the open tool and waits until it has closed. */
    private static void apply(PhotoEditorActivity activity, View tool) throws Exception {
        tool.findViewById(R.id.btn_save).performClick();
        // A null container means the tool fragment was removed, which is how the test knows its
        // edit is done.
        EditorTestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
    }

    /** Whether the pixel has about the colour (saving shifts channels a little). */
    private static boolean near(int pixel, int color) {
        // Sums the absolute red, green and blue differences and accepts a total under 40; for
        // example 250, 248, 245 against white differs by 5 + 7 + 10 = 22 and passes. Alpha is
        // ignored.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void savingOpensShareWithTheSavedPhoto() throws Exception {
        Bitmap bitmap = save(openEditor());
        // The editor loads small photos at screen width; the 4:3 source keeps its shape.
        assertEquals(bitmap.getWidth() * 3, bitmap.getHeight() * 4);
    }

    @Test
    public void aColourFrameAppliedIsInTheSavedPhoto() throws Exception {
        PhotoEditorActivity activity = openEditor();
        View frame = tool(activity, R.id.btn_frame);
        RecyclerView colours = frame.findViewById(R.id.rv_color);
        // The colour list is filled after the tool opens, so the first holder is awaited before
        // the tap.
        EditorTestSupport.waitUntil(() -> colours.findViewHolderForAdapterPosition(0) != null);
        // The first colour is white; its frame runs round the red and blue photo.
        colours.findViewHolderForAdapterPosition(0).itemView.performClick();
        apply(activity, frame);

        Bitmap saved = save(activity);
        // Two pixels in from the left edge at mid height lies in the frame border and must be near
        // white; a quarter of the way across lies on the photo's red part.
        assertTrue(near(saved.getPixel(2, saved.getHeight() / 2), Color.WHITE));
        assertTrue(near(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), Color.RED));
    }

    @Test
    public void aTypedTextWithAFontFromTheShopIsInTheSavedPhoto() throws Exception {
        LocalServer.start();
        PhotoEditorActivity activity = openEditor();
        com.tormero.photoeditor.ui.EditorTestSupport.halfScreenKeyboard(activity);
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_text_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-text tap must show the text editing layout before text is typed into it.
        assertTrue(activity.findViewById(R.id.layout_edit_text).isShown());
        ((EditText) activity.findViewById(R.id.text_edit)).setText("Hello");
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StickerView stickers = activity.findViewById(R.id.view_sticker);
        // After ok the new text is the sticker view's current sticker; the test keeps this
        // reference for the font checks.
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Hello", text.getText());

        // The text menu's font tab opens the font shop, whose first font is downloaded and then used.
        EditorTestSupport.waitUntil(() -> activity.findViewById(R.id.text_font).isShown());
        activity.findViewById(R.id.text_font).performClick();
        activity.findViewById(R.id.btn_font_shop).performClick();
        // The shop is opened for a result; Robolectric does not launch it, so a ShopActivity is
        // built here from the recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, opened.intent).setup().get();
        RecyclerView fonts = shop.findViewById(R.id.rv_font);
        EditorTestSupport.waitUntil(() -> fonts.findViewHolderForAdapterPosition(0) != null);
        View font = fonts.findViewHolderForAdapterPosition(0).itemView;
        // The first tap starts the download; the wait below polls the row's progress view until
        // its state is done.
        font.performClick();
        DownloadProgressView progress = font.findViewById(R.id.download_progress);
        EditorTestSupport.waitUntil(() -> progress.getState() == DownloadProgressView.STATE_DONE);
        // The second tap, on the downloaded font, sets the shop's result, which is then handed
        // back to the editor as the answer to its request.
        font.performClick();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        // The shop's start is still queued ahead of the share screen's.
        shadowOf(activity).getNextStartedActivity();
        // The font is applied after the result is handled, so the test waits until the text
        // sticker's font entity reports English.
        EditorTestSupport.waitUntil(() -> "English".equals(text.getFontEntity().getLanguage()));

        // The saved text is drawn in that font: with the font change undone, the saved photo differs.
        Bitmap withFont = save(activity);
        EditorTestSupport.passClickThrottle();
        // Undo takes back the font change, so the second save draws the text in the previous font;
        // sameAs being false shows the font reached the saved pixels.
        activity.findViewById(R.id.btn_undo).performClick();
        assertFalse(withFont.sameAs(save(activity)));
    }

    @Test
    public void aDownloadedDecorateItemIsInTheSavedPhoto() throws Exception {
        LocalServer.start();
        // A device with OpenGL ES 2.0, which a decorate sticker's filter needs.
        com.tormero.photoeditor.ui.EditorTestSupport.photos(0);
        PhotoEditorActivity activity = openEditor();
        View decorate = tool(activity, R.id.btn_element);
        // The first page lists the server's three shapes; unless an earlier test fetched them, they are downloaded.
        EditorTestSupport.waitUntil(() -> secondShape(decorate) != null);
        View download = decorate.findViewById(R.id.button_progress_view);
        if (download.isShown()) {
            download.performClick();
        }
        // The second wait needs both the shape and a hidden progress button, so the tap below
        // lands on a shape from the page rebuilt after the download.
        EditorTestSupport.waitUntil(() -> secondShape(decorate) != null
                && !decorate.findViewById(R.id.button_progress_view).isShown());
        // The second shape is a green disc; it is laid in the middle of the photo.
        secondShape(decorate).performClick();
        StickerView stickers = decorate.findViewById(R.id.sticker_view);
        // One bitmap sticker means the tap added the shape; applying earlier would save the photo
        // without it.
        EditorTestSupport.waitUntil(() -> stickers.getBitmapStickerCount() == 1);
        apply(activity, decorate);

        Bitmap saved = save(activity);
        // The centre must be near the disc's green while the corner still shows the photo's red,
        // so the shape covers the middle only.
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 0xFF4CAF50));
        assertTrue(near(saved.getPixel(2, 2), Color.RED));
    }

    /** The decorate page's second shape as shown now (the pages are rebuilt when the server's list comes in). */
    private static View secondShape(View decorate) {
        RecyclerView items = decorate.findViewById(R.id.decorate_sticker_recycler);
        // The recycler can be missing while the pages are rebuilt, so null is returned instead of
        // failing the lookup.
        RecyclerView.ViewHolder row = items == null ? null : items.findViewHolderForAdapterPosition(1);
        // A bound row that is not shown belongs to a page off screen and is treated as absent.
        return row != null && row.itemView.isShown() ? row.itemView : null;
    }

    /** Opens the crop tool, turns the photo a quarter and applies it. */
    private View rotateWithTheCropTool(PhotoEditorActivity activity) throws Exception {
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment crop = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The crop button must open CropFragment; the rotate and save buttons are then looked up
        // in its view.
        assertTrue(crop instanceof CropFragment);
        crop.getView().findViewById(R.id.btn_rotate).performClick();
        crop.getView().findViewById(R.id.btn_save).performClick();
        View undo = activity.findViewById(R.id.btn_undo);
        // Waiting for undo to be enabled is how the test knows the rotated photo has been taken
        // in.
        EditorTestSupport.waitUntil(undo::isEnabled);
        return undo;
    }

    @Test
    public void theCropToolChangesThePhotoAndUndoRestoresIt() throws Exception {
        PhotoEditorActivity activity = openEditor();
        // The 40 by 30 source starts landscape.
        assertTrue(activity.getCurrentBitmap().getWidth() > activity.getCurrentBitmap().getHeight());

        View undo = rotateWithTheCropTool(activity);
        // Rotated by a quarter turn, the landscape photo is now portrait.
        assertTrue(activity.getCurrentBitmap().getWidth() < activity.getCurrentBitmap().getHeight());

        EditorTestSupport.passClickThrottle();
        undo.performClick();
        // Undo restores the photo asynchronously, so the test waits until it is landscape again.
        EditorTestSupport.waitUntil(() -> activity.getCurrentBitmap().getWidth() > activity.getCurrentBitmap().getHeight());
    }

    @Test
    public void leavingWithChangesAsksFirstAndExitCloses() throws Exception {
        PhotoEditorActivity activity = openEditor();
        rotateWithTheCropTool(activity);

        // With an unsaved change, back must not finish the activity but show DialogExit, which is
        // found by its simple class name as tag.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        DialogExit dialog = (DialogExit) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogExit.class.getSimpleName());
        // The dialog's exit button is what finishes the editor.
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
        // Buttons and tool classes are paired by index, so both arrays must keep the same order
        // and length.
        for (int i = 0; i < buttons.length; i++) {
            EditorTestSupport.passClickThrottle();
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tool = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(tools[i], tool.getClass());
            // Each tool is removed before the next tap, so the container holds only the newly
            // opened fragment.
            activity.removeFragment((BaseFragment) tool);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
