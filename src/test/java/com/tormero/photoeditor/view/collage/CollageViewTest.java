/*
 * Checks CollageView's layout of two photos and its border drag. CollageActivity is launched with
 * two photos, and the test reads the cells' bounds for spacing and edges. It then selects the left
 * cell, draws so the edge handles exist, and drags the right-edge handle. Each drag moves the
 * shared edge of both cells, and a step that would make a cell too small is refused.
 */
package com.tormero.photoeditor.view.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.params.CollageParams;
import com.tormero.photoeditor.ui.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {

    /**
     * Sends one event whose down time and event time are both now.
     */
    private static void touch(CollageView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Collage job: the template lays the photos out side by side, space apart; a border drag
     * moves the shared edge of both cells. */
    @Test
    public void templateLaysOutCellsAndDragMovesSharedEdge() throws Exception {
        // The photo filters need a device with OpenGL ES 2.0.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // GLES version number with major 2 in the upper 16 bits and minor 0 in the lower.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        // Two photos give a two-cell template.
        List<Photo> photos = EditorTestSupport.photos(2);
        CollageActivity activity = EditorTestSupport.launch(CollageActivity.class, CollageParams.TAG,
                new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(R.id.collage_view);
        // With padding 0 the outer cells reach the view's edges: left.left is 0 and right.right is
        // the width.
        view.setSpace(50);
        view.setPadding(0);
        List<CollageShape> cells = view.getCollageLayouts();
        assertEquals(2, cells.size());
        // Copies, so the drags below do not change these reference bounds.
        RectF left = new RectF(cells.get(0).getBounds());
        RectF right = new RectF(cells.get(1).getBounds());
        // Expected gap, for example a smaller side of 1000 px gives 1000 / 10 * 0.5 = 50 px.
        float space = Math.min(view.getWidth(), view.getHeight()) / 10f * 0.5f;
        assertEquals(0f, left.left, 0.5f);
        assertEquals(space, right.left - left.right, 0.5f);
        assertEquals(view.getWidth(), right.right, 0.5f);
        assertEquals(left.height(), right.height(), 0.5f);

        // Select the left cell, then drag its right-edge handle 40 px to the right.
        touch(view, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY());
        // A down and up in the left cell's centre selects it, so its edge handles become active.
        touch(view, MotionEvent.ACTION_UP, left.centerX(), left.centerY());
        // Drawing places the edge handles that the drag must hit.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Read after drawing, since drawing is what places the handle.
        PointF handle = cells.get(0).getRightPoint();
        touch(view, MotionEvent.ACTION_DOWN, handle.x, handle.y);
        // Two 20 px moves make the 40 px drag.
        touch(view, MotionEvent.ACTION_MOVE, handle.x + 20, handle.y);
        touch(view, MotionEvent.ACTION_MOVE, handle.x + 40, handle.y);
        touch(view, MotionEvent.ACTION_UP, handle.x + 40, handle.y);

        // The left cell's right edge and the right cell's left edge move together by 40, so the
        // gap is unchanged.
        assertEquals(left.right + 40, cells.get(0).getBounds().right, 0.5f);
        assertEquals(right.left + 40, cells.get(1).getBounds().left, 0.5f);
        // The right cell's hit region still covers a point 2 px inside its original right edge
        // after the move.
        assertTrue(cells.get(1).getRegion().contains((int) right.right - 2, (int) right.centerY()));

        // A step that would squeeze a cell below the minimum size is refused; later steps apply.
        float edge = cells.get(0).getBounds().right;
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        handle = cells.get(0).getRightPoint();
        touch(view, MotionEvent.ACTION_DOWN, handle.x, handle.y);
        // A jump of a whole view width would squeeze the right cell below its minimum; only the
        // next 10 px step is applied, so the edge ends at edge + 10.
        touch(view, MotionEvent.ACTION_MOVE, handle.x + view.getWidth(), handle.y);
        touch(view, MotionEvent.ACTION_MOVE, handle.x + view.getWidth() + 10, handle.y);
        touch(view, MotionEvent.ACTION_UP, handle.x + view.getWidth() + 10, handle.y);
        assertEquals(edge + 10, cells.get(0).getBounds().right, 0.5f);
    }
}
