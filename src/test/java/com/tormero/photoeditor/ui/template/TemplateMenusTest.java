package com.tormero.photoeditor.ui.template;

import static com.tormero.photoeditor.ui.template.TemplateTestSupport.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.manager.params.ShareParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.view.template.TemplateView;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateMenusTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @After
    public void tearDown() {
        TemplateTestSupport.closeScreens();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditorTestSupport.settle();
    }

    /** A finger put down at x0, moved along y to x1 and lifted; with x0 == x1 it is a tap. */
    private static void swipe(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (float x = x0 + 10; x < x1; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    /** The colour the cell shows at its left edge, half way down. */
    private static int leftEdge(TemplateView cell) {
        return cell.getDragBitmap().getPixel(2, cell.getHeight() / 2);
    }

    /** How far apart two colours are, summed over red, green and blue. */
    private static int distance(int p, int c) {
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c));
    }

    /** Flip, zoom (and its reset) and a filter chosen in the menus of a tapped cell change that cell alone. */
    @Test
    public void singleCellMenusEditTheTappedCell() throws Exception {
        // The second photo: blue left half, green right half.
        Bitmap halves = Bitmap.createScaledBitmap(
                Bitmap.createBitmap(new int[] {Color.BLUE, Color.GREEN}, 2, 1, Bitmap.Config.ARGB_8888), 240, 280, false);
        try (FileOutputStream out = new FileOutputStream(TemplateTestSupport.setUp().get(1).getData())) {
            halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TemplateActivity editor = TemplateTestSupport.openFilledPoster();
        TemplateViewGroup group = editor.findViewById(R.id.template_view_group);
        TemplateView cell = (TemplateView) group.getChildAt(1);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        assertEquals(Color.BLUE, leftEdge(cell));

        swipe(group, x, x, y);
        editor.findViewById(AppResources.IdRes.single_flip_horizontal).performClick();
        assertEquals(Color.GREEN, leftEdge(cell));
        editor.findViewById(AppResources.IdRes.single_rotate).performClick();
        editor.findViewById(AppResources.IdRes.single_zoom_out).performClick();
        // The smaller photo leaves the cell's white ground at its edge; reset undoes the zoom only.
        assertEquals(Color.WHITE, leftEdge(cell));
        editor.findViewById(AppResources.IdRes.single_rotate_reset).performClick();
        assertEquals(Color.GREEN, leftEdge(cell));
        editor.findViewById(AppResources.IdRes.single_rotate_close).performClick();
        idle();

        swipe(group, x, x, y);
        editor.findViewById(AppResources.IdRes.single_filter).performClick();
        ((TabLayout) editor.findViewById(R.id.menu_container).findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        EditorTestSupport.layout(editor.findViewById(AppResources.IdRes.filter_recycler_view));
        EditorTestSupport.clickRow(editor.findViewById(AppResources.IdRes.filter_recycler_view), 1);
        idle();
        assertNotNull(group.getPhotos().get(1).getFilter());
        assertNull(group.getPhotos().get(0).getFilter());
    }

    /** A stroke kept in the draw menu is in the saved poster; one left through back and the exit dialog is not. */
    @Test
    public void onlyAKeptStrokeIsInTheSavedPoster() throws Exception {
        TemplateTestSupport.setUp();
        TemplateActivity editor = TemplateTestSupport.openFilledPoster();
        View draw = editor.findViewById(R.id.draw_view);
        View title = editor.findViewById(R.id.draw_title_layout);
        tap(editor.findViewById(R.id.btn_draw));
        swipe(draw, 10, draw.getWidth() - 10, draw.getHeight() / 3f);
        title.findViewById(R.id.btn_save).performClick();
        tap(editor.findViewById(R.id.btn_draw));
        swipe(draw, 10, draw.getWidth() - 10, draw.getHeight() * 2 / 3f);
        tap(title.findViewById(R.id.btn_back));
        idle();
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.btn_exit).performClick();
        idle();

        tap(editor.findViewById(R.id.save));
        TemplateTestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ShareParams params = shadowOf(editor).getNextStartedActivity().getParcelableExtra(ShareParams.TAG);
        Bitmap saved = BitmapFactory.decodeFile(params.getImagePaths().get(0));
        // The pen draws in the draw menu's sixth colour.
        int pen = editor.getResources().getIntArray(R.array.draw_colors)[5];
        assertTrue(distance(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 3), pen) < 40);
        assertTrue(distance(saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 2 / 3), pen) > 120);
    }
}
