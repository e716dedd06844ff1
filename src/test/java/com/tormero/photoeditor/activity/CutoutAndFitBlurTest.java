package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.fragment.CutoutFragment;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.EditorParams;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.sticker.StickerUtils;
import com.tormero.photoeditor.view.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The editor's cutout tool with its edit menu, a cut-out sticker, and the fit tool's blurred background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutAndFitBlurTest {
    private PhotoEditorActivity activity;
    private File source;

    @Before
    public void setUp() throws Exception {
        EditorTestSupport.grantStorage();
        // Glide outlives a test, with loads earlier tests left in its pools; this one starts afresh.
        com.bumptech.glide.Glide.tearDown();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The red and blue photo to edit.
        source = EditorTestSupport.writePng(new File(app.getCacheDir(), "cutfit"), "source.png", 40, 30);
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(EditorParams.TAG, new EditorParams().setPath(source.getAbsolutePath()));
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.layout_image_current);
        EditorTestSupport.waitUntil(() -> image.getDrawable() != null);
    }

    private View openTool(int button, Class<? extends Fragment> tool) throws Exception {
        EditorTestSupport.passClickThrottle();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(tool, fragment.getClass());
        return fragment.getView();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        EditorTestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the pixel has about the colour. */
    // Opens the cutout tool's shape tab and taps the shape at the position.
    private View openShape(int position) throws Exception {
        View cutout = openTool(R.id.btn_cutout, CutoutFragment.class);
        ((ViewGroup) cutout.findViewById(R.id.navigation_layout)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(cutout.findViewById(R.id.rv_shape), position).performClick();
        return cutout;
    }

    // Applies the cut (the edit menu opens with the cut-out), then the edit menu's save hands the
    // cut-out to the editor, whose new photo is returned.
    private Bitmap applyAndSave(View cutout) throws Exception {
        Bitmap photo = activity.getCurrentBitmap();
        cutout.findViewById(R.id.btn_confirm).performClick();
        EditorTestSupport.waitUntil(() -> cutout.findViewById(R.id.cutout_edit_view) != null
                && cutout.findViewById(R.id.cutout_edit_view).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        cutout.findViewById(R.id.btn_save).performClick();
        EditorTestSupport.waitUntil(() -> activity.getCurrentBitmap() != photo && activity.findViewById(R.id.btn_undo).isEnabled()
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null);
        return activity.getCurrentBitmap();
    }

    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void aHeartCutFromThePhotoReplacesThePhotoInTheEditor() throws Exception {
        // The shape tab's third shape (the heart), applied and saved.
        Bitmap result = applyAndSave(openShape(3));
        int w = result.getWidth();
        int h = result.getHeight();
        // The heart keeps the photo's red left and blue right; below its sides the corners are clear.
        assertTrue(near(result.getPixel(w / 4, h / 2), Color.RED) && near(result.getPixel(w * 3 / 4, h / 2), Color.BLUE));
        assertEquals(0, Color.alpha(result.getPixel(1, h - 2)) + Color.alpha(result.getPixel(w - 2, h - 2)));
    }

    @Test
    public void aFreehandCutInTwoPiecesKeepsBoth() throws Exception {
        // The shape tab's first row is the freehand cut.
        View cutout = openShape(0);
        // A U whose bottom runs below the photo: the photo keeps two legs, one in the red left and
        // one in the blue right. Points are in the 40x30 photo's pixels, fitted at 90%.
        View view = cutout.findViewById(R.id.cutout_shape_view);
        float s = Math.min(view.getWidth() / 40f, view.getHeight() / 30f) * 0.9f;
        float left = view.getWidth() / 2f - 20 * s;
        float top = view.getHeight() / 2f - 15 * s;
        float out = (30 + (view.getHeight() - top) / s) / 2;
        float[][] u = {{4, 15}, {4, out}, {36, out}, {36, 15}, {28, 15}, {28, out}, {12, out}, {12, 15}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= u.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == u.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] p = u[Math.min(i, u.length - 1)];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + p[0] * s, top + p[1] * s, 0));
        }
        Bitmap result = applyAndSave(cutout);
        int w = result.getWidth();
        int h = result.getHeight();
        assertTrue(near(result.getPixel(w / 8, h * 3 / 4), Color.RED) && near(result.getPixel(w * 7 / 8, h * 3 / 4), Color.BLUE));
    }

    @Test
    public void aPhotoCutOutFromTheStickerMenuLandsOnThePhotoAndInTheRecentTab() throws Exception {
        PhotoEditorManager.init(activity, null, new EditorTestSupport.ListRepository(EditorTestSupport.photo(source)));
        // The recent list is kept in the app's settings, which may hold an earlier test's stickers.
        int recentBefore = StickerUtils.getSavedStickers().size();
        EditorTestSupport.passClickThrottle();
        activity.findViewById(R.id.btn_text).performClick();
        // The sticker menu opens on the built-in stickers; their add tile picks a photo to cut out.
        EditorTestSupport.waitUntil(() -> activity.findViewById(R.id.default_sticker_recycler) != null
                && activity.findViewById(R.id.default_sticker_recycler).isShown());
        row(activity.findViewById(R.id.default_sticker_recycler), 0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, pick).setup().get();
        EditorTestSupport.passClickThrottle();
        row(select.findViewById(AppResources.IdRes.rv_photo), 1).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent cut = shadowOf(activity).getNextStartedActivityForResult().intent;
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, cut).setup().get();
        EditorTestSupport.waitUntil(() -> cutout.findViewById(AppResources.IdRes.cutout_view).getWidth() > 0);
        // The photo is still being loaded into the cutout view; saved before, the file is empty.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        cutout.findViewById(AppResources.IdRes.btn_save).performClick();
        EditorTestSupport.waitUntil(cutout::isFinishing);
        shadowOf(activity).receiveResult(cut, shadowOf(cutout).getResultCode(), shadowOf(cutout).getResultIntent());

        // The cut-out is put on the photo, and the menu turns to its recent tab, which lists it.
        StickerView stickers = activity.findViewById(R.id.view_sticker);
        EditorTestSupport.waitUntil(() -> stickers.getStickerCount() == 1);
        EditorTestSupport.waitUntil(() -> activity.findViewById(R.id.history_recycler_view) != null
                && activity.findViewById(R.id.history_recycler_view).isShown());
        RecyclerView recent = activity.findViewById(R.id.history_recycler_view);
        assertEquals(recentBefore + 1, recent.getAdapter().getItemCount());
    }

    /** Drags the seek bar's thumb from the middle of its track to x and lets go. */
    private static void drag(View bar, float x) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The background's pixel just left of the middle; 0 while a new load has let the old bitmap go. */
    private static int nearTheMiddle(FitView fitView) {
        Bitmap bg = fitView.getBgObject() instanceof Bitmap ? (Bitmap) fitView.getBgObject() : null;
        return bg == null || bg.isRecycled() ? 0 : bg.getPixel(bg.getWidth() * 9 / 20, bg.getHeight() / 2);
    }

    @Test
    public void theFitBlurBackgroundIsThePhotoBlurredAsFarAsTheSeekBarSays() throws Exception {
        View fit = openTool(R.id.btn_fit, FitFragment.class);
        FitView fitView = fit.findViewById(R.id.fit_view);
        // Background tab, blur, then the photo itself in the blur list: the seek bar shows.
        row(fit.findViewById(R.id.background_recycler_view), 2).performClick();
        row(fit.findViewById(R.id.bg_blur_recycler_view), 1).performClick();
        View bar = fit.findViewById(R.id.blur_seek_bar);
        EditorTestSupport.waitUntil(() -> bar.isShown() && bar.getWidth() > 0);

        // At the left end the background is the sharp photo: red up to the middle.
        drag(bar, 0);
        EditorTestSupport.waitUntil(() -> near(nearTheMiddle(fitView), Color.RED));
        Object sharp = fitView.getBgObject();

        // At the right end the blue half is blurred across the middle into the red one.
        drag(bar, bar.getWidth());
        EditorTestSupport.waitUntil(() -> fitView.getBgObject() != sharp && nearTheMiddle(fitView) != 0);
        int mixed = nearTheMiddle(fitView);
        assertTrue(Color.red(mixed) > 60 && Color.blue(mixed) > 60);
    }
}
