/*
 * Robolectric tests of the blank drawing view used by the collage draw menu. setUp lays the view
 * out at 200×200 and gives it a red, fixed-width smooth brush. stroke() feeds touch events
 * straight to onTouchEvent. pixel() renders the whole view into a fresh bitmap. The tests cover
 * drawing only when enabled, save versus discard through the cache path, undo and redo through
 * DrawHistory's files, and a stamp brush whose second image cannot be read.
 */
package com.tormero.photoeditor.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.draw.brush.SmoothBrush;
import com.tormero.photoeditor.view.draw.brush.StampBrush;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawBlankViewTest {

    /**
     * A new view is built for each test, so the enabled flag and any strokes never leak between
     * tests.
     */
    private DrawBlankView view;

    @Before
    public void setUp() {
        view = new DrawBlankView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out before a pen is set, so it has a size to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // Set up as the collage draw menu does.
        view.setDrawConfigure(new PenConfigure().setColor(Color.RED).setOpacity(100)
                .setBrushMinWidth(10).setBrushMaxWidth(10).setEffectMinWidth(10).setEffectMaxWidth(10).setProgress(50));
        // The smooth brush takes its colour and width from the configure set just above, so
        // strokes come out plain red.
        view.setPen(new SmoothBrush(RuntimeEnvironment.getApplication()));
    }

    /**
     * Returns only whether ACTION_DOWN was handled; that first answer shows whether drawing is
     * enabled. The stroke runs from x 20 to 180 along row y.
     */
    private boolean stroke(int y) {
        long t = SystemClock.uptimeMillis();
        boolean handled = view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= 180; x += 10) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 180, y, 0));
        return handled;
    }

    /**
     * A new transparent bitmap is used each call, so 0 means nothing was drawn at that spot.
     */
    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Draw job on the collage: strokes only while enabled; a saved drawing outlives a discard. */
    @Test
    public void strokesAreKeptBySaveAndDroppedByDiscard() {
        // Drawing starts disabled: the DOWN is refused and no red reaches the canvas.
        assertEquals(false, stroke(50));
        assertEquals(0, pixel(100, 50));

        view.setDrawEnable(true);
        stroke(50);
        assertEquals(Color.RED, pixel(100, 50));
        // The saved state becomes what a later discard returns to.
        view.saveCacheBitmap();

        stroke(150);
        assertEquals(Color.RED, pixel(100, 150));
        // Leaving the menu without saving goes back to the saved drawing.
        view.setCacheFilePath(null);
        // With a null path the view falls back to the saved drawing: the first stroke survives and
        // the unsaved second one is gone.
        assertEquals(Color.RED, pixel(100, 50));
        assertEquals(0, pixel(100, 150));
    }

    /** Undo and redo of the draw menu bring back the states DrawHistory stored for each stroke. */
    @Test
    public void undoAndRedoRestoreStoredStrokes() throws Exception {
        // The storage shadows report mounted external storage with free space, and the root path
        // points into the app cache dir, so DrawHistory can write its state files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 100000, 100000, 100000);
        StoragePaths.rootPath = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/";
        // Clears history left by earlier tests so that undo and redo count only the two strokes
        // below.
        DrawHistory.getInstance().flush();
        view.setDrawEnable(true);
        stroke(50);
        stroke(150);
        // The states are written off the test thread, so the test waits for their files before
        // undoing.
        waitForStoredStates(2);

        // Undo yields the path of the state after the first stroke; loading it shows row 50 red
        // and row 150 empty.
        view.setCacheFilePath(DrawHistory.getInstance().undo());
        assertEquals(Color.RED, pixel(100, 50));
        assertEquals(0, pixel(100, 150));

        view.setCacheFilePath(DrawHistory.getInstance().redo());
        assertEquals(Color.RED, pixel(100, 150));
    }

    /**
     * Polls the Draw folder up to 100 times, 50 ms apart (about 5 s), then sleeps 100 ms more so
     * the last file can finish writing. On timeout it returns quietly and the assertions that
     * follow fail.
     */
    private static void waitForStoredStates(int count) throws InterruptedException {
        File dir = new File(StoragePaths.resolvePath("Draw"));
        for (int i = 0; i < 100; i++) {
            File[] files = dir.listFiles();
            if (files != null && files.length >= count) {
                Thread.sleep(100);
                return;
            }
            Thread.sleep(50);
        }
    }

    /** A stamp style whose second image cannot be read still draws with the one it has. */
    @Test
    public void stampStyleWithOneReadableImageDraws() {
        // Type 2 with two images, one of them absent from the unzip path, drives the stamp brush
        // down its partial-load path.
        BitmapPenStyle style = new BitmapPenStyle();
        style.setType(2);
        style.setUnzipPath("draw/stamp1");
        style.setImage("a.png,missing.png");
        style.setOffset(1.2f);
        StampBrush stamp = new StampBrush(RuntimeEnvironment.getApplication());
        stamp.setConfig(style);
        view.setPen(stamp);
        view.setDrawEnable(true);
        stroke(50);
        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Comparing against an empty bitmap of the same size shows that at least one stamp pixel
        // was drawn.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
