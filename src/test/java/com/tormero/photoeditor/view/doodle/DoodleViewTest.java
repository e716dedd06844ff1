/*
 * Robolectric test of the mosaic doodle view, driven by touch events the way a user would draw.
 * setUp builds a white 200×100 photo, wires a DoodleView with a save listener, a stack listener
 * and a touch detector, and lays it out at 400×400. stroke() drags across the view's middle row.
 * savedPixel() saves and reads back the newest saved bitmap. The test checks paint, undo, redo and
 * erase through the undo/redo counts and the saved pixels.
 */
package com.tormero.photoeditor.view.doodle;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormero.photoeditor.view.doodle.core.DoodleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    /**
     * Recreated by setUp before each test and laid out at 400×400, so touch coordinates are in
     * that space.
     */
    private DoodleView doodleView;
    /**
     * Every bitmap handed to onSaved, in order; savedPixel reads only the last one.
     */
    private final List<Bitmap> saved = new ArrayList<>();
    /**
     * Latest undo count at index 0 and redo count at index 1, as reported by the stack listener.
     */
    private final int[] stack = new int[2];
    /**
     * The doodle's unit size captured in onReady, so the test can check how the photo was fitted.
     */
    private float readyUnit;

    @Before
    public void setUp() {
        // White background, so any pixel that is not WHITE after a stroke was painted by the pen.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // Set up as MosaicFragment does: listener, stack listener, touch detector, colour, size.
        doodleView = new DoodleView(RuntimeEnvironment.getApplication(), photo, true, new DoodleEventListener() {
            @Override
            public void onSaved(DoodleItem doodle, Bitmap bitmap, Runnable callback) {
                // No callback is run here; the test only needs the bitmap that save produced.
                saved.add(bitmap);
            }

            @Override
            public void onReady(DoodleItem doodle) {
                readyUnit = doodle.getUnitSize();
                // Brush size is set in bitmap terms: 20 units × 0.5 gives a stroke 10 bitmap
                // pixels wide when the unit is 0.5.
                doodle.setSize(20 * doodle.getUnitSize());
            }
        }, null);
        // Called on every history change, so after each action the array holds the current undo
        // and redo depth.
        doodleView.setOnStackChangedListener((undo, redo) -> {
            stack[0] = undo;
            stack[1] = redo;
        });
        doodleView.setDefaultTouchDetector(new DoodleTouchDetector(RuntimeEnvironment.getApplication(),
                new DoodleOnTouchGestureListener(doodleView, null)));
        doodleView.setShape(DoodleShape.HAND_WRITE);
        Bitmap mosaic = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mosaic.eraseColor(Color.BLUE);
        doodleView.setColor(new BitmapColor(mosaic, null, android.graphics.Shader.TileMode.REPEAT,
                android.graphics.Shader.TileMode.REPEAT));
        doodleView.setPen(DoodlePenType.BRUSH);
        // Exact 400×400 specs fit the 200 px wide photo at scale 2, so the test coordinates are
        // deterministic.
        doodleView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        doodleView.layout(0, 0, 400, 400);
    }

    /** Drags a horizontal stroke across the middle of the view (the fitted photo's middle row). */
    private void stroke() {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the view sees the order DOWN, MOVEs every 20 px, UP,
        // covering screen x 40 to 360.
        doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 200, 0));
        // With scale 2 these screen x values span bitmap x 20 to 180, so column 100 is well inside
        // the stroke.
        for (int x = 60; x <= 360; x += 20) {
            doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 360, 200, 0));
    }

    private int savedPixel(int x, int y) {
        // save() must deliver onSaved synchronously, otherwise the list read below would still
        // hold the previous bitmap.
        doodleView.save();
        return saved.get(saved.size() - 1).getPixel(x, y);
    }

    /** Mosaic job: a stroke paints the colour into the photo; undo, redo and the eraser follow. */
    @Test
    public void strokesPaintUndoRedoAndErase() {
        // A 200 px wide photo fitted into 400 px: one screen pixel is half a bitmap pixel.
        assertEquals(0.5f, readyUnit, 0.001f);

        stroke();
        assertEquals(1, stack[0]);
        // Screen y 200 is expected to land on bitmap row 50, so this pixel lies on the stroke and
        // shows the mosaic colour.
        assertEquals(Color.BLUE, savedPixel(100, 50));
        // Row 5 is 45 rows from the stroke, far outside its 10 px width, so it stays white.
        assertEquals(Color.WHITE, savedPixel(100, 5));

        doodleView.undo();
        assertEquals(0, stack[0]);
        assertEquals(1, stack[1]);
        assertEquals(Color.WHITE, savedPixel(100, 50));

        doodleView.redo();
        assertEquals(Color.BLUE, savedPixel(100, 50));

        // The eraser stroke follows the same path as the painted one and restores the photo
        // underneath.
        doodleView.setPen(DoodlePenType.ERASER);
        stroke();
        // A new stroke after a redo adds a second undo step and clears the redo stack to 0.
        assertEquals(2, stack[0]);
        assertEquals(0, stack[1]);
        assertEquals(Color.WHITE, savedPixel(100, 50));
    }
}
