/*
 * Robolectric tests of the sticker view, hosted in a CropActivity and laid out at 400×400.
 * touch(), drag() and redSquare() build touch input and a 100×100 red bitmap. The tests cover
 * moving, icon zoom, flip, save and delete of an image sticker, rendering of a text sticker, a
 * two-finger zoom that starts after a drag, and a doodle sticker drawn at half alpha.
 */
package com.tormero.photoeditor.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tormero.photoeditor.activity.CropActivity;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /**
     * Recreated for each test, so every test starts with an empty view.
     */
    private StickerView view;
    /**
     * Built but never started; the view only needs an activity as its context and for resources.
     */
    private CropActivity host;

    @Before
    public void setUp() {
        // Any editor activity can host the sticker view; it only needs a BaseActivity.
        host = Robolectric.buildActivity(CropActivity.class).get();
        // Measured and laid out at 400×400, so the view centre is at (200, 200).
        view = new StickerView(host);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    /**
     * Each event gets one timestamp for both down and event time and is dispatched as a
     * single-pointer event.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Moves in five equal steps: with an offset of 60, for example, the steps are 12, 24, 36, 48
     * and 60, then UP at the target.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * Opaque red everywhere, so any red pixel in a saved bitmap came from this sticker.
     */
    private Bitmap redSquare() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    /** Sticker job: a sticker is added, moved, zoomed with its icon, flipped, saved and deleted. */
    @Test
    public void stickerIsMovedZoomedFlippedSavedAndDeleted() {
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(host.getResources(), redSquare()), "red");
        view.addSticker(sticker);
        assertEquals(1, view.getStickerCount());
        PointF center = sticker.getMappedCenterPoint();
        // A new sticker is centred in the view: x 200 on a 400 px width.
        assertEquals(200f, center.x, 1f);

        // Away from the centre lines, which hold a sticker that is dragged across them.
        sticker.getMatrix().postTranslate(-100, -100);
        // The translate moves the centre to (100, 100); dragging by (60, 30) brings it to (160,
        // 130).
        drag(100, 100, 160, 130);
        center = sticker.getMappedCenterPoint();
        assertEquals(160f, center.x, 1f);
        assertEquals(130f, center.y, 1f);

        // Drawing places the icons; the zoom icon sits on a corner of the selection.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // The matrix is read before the zoom, so the growth can be compared against it.
        float before = sticker.getTopEdgeLength();
        float[] corners = sticker.getTransformedPoints();
        // Indices 6 and 7 are the x and y of the fourth transformed corner; dragging it 40 px
        // outward enlarges the sticker.
        drag(corners[6], corners[7], corners[6] + 40, corners[7] + 40);
        assertTrue(sticker.getTopEdgeLength() > before * 1.2f);

        // Direction 0 is taken here to mean a horizontal flip, which the assertion confirms.
        view.flip(sticker, 0);
        assertTrue(sticker.isFlipHorizontal());

        // The view is 400 px wide and the saved bitmap 800, so coordinates double, as in the
        // lookups below.
        Bitmap saved = view.createBitmap(800, "jpg");
        center = sticker.getMappedCenterPoint();
        // The cast applies before the multiply, so the centre is truncated and then doubled.
        assertEquals(Color.RED, saved.getPixel((int) center.x * 2, (int) center.y * 2));
        // The top-left corner holds no sticker, so it shows the background of the jpg output.
        assertEquals(Color.WHITE, saved.getPixel(10, 10));

        view.remove(sticker);
        // After removal the count is 0, which shows the sticker was deleted rather than hidden.
        assertEquals(0, view.getStickerCount());
    }

    /** A text sticker is drawn with its text into the saved bitmap. */
    @Test
    public void textStickerIsDrawnIntoTheSavedBitmap() {
        // layoutText is called after setText, before the sticker is added, so it has a size.
        TextSticker text = new TextSticker(host, 0);
        text.setText("Hello").layoutText();
        view.addSticker(text);
        assertEquals(1, view.getStickerCount());
        StickerItem2 current = view.getCurrentSticker();
        // Adding a sticker also makes it the current one.
        assertEquals(text, current);

        // A png output the same size as the view keeps transparency, so blank areas have alpha 0.
        Bitmap saved = view.createBitmap(400, "png");
        int painted = 0;
        // Samples every second pixel in the band y 150 to 249 around the centre, where a newly
        // added sticker sits.
        for (int x = 0; x < 400; x += 2) {
            for (int y = 150; y < 250; y += 2) {
                if (Color.alpha(saved.getPixel(x, y)) != 0) {
                    painted++;
                }
            }
        }
        assertNotEquals(0, painted);
    }

    /** A second finger put down after a drag zooms from where the sticker is, not from where the drag began. */
    @Test
    public void zoomAfterDragStartsFromTheDraggedPlace() {
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(host.getResources(), redSquare()), "red");
        view.addSticker(sticker);
        sticker.getMatrix().postTranslate(-100, -100);
        // After the translate the centre is (100, 100); the two moves drag it by 30, 10 to (130,
        // 110).
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 115, 105);
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        // The second pointer gets id 1, and the first keeps the default id 0, so the two fingers
        // are told apart.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 130;
        at[0].y = 110;
        at[1].x = 150;
        at[1].y = 130;
        long t = SystemClock.uptimeMillis();
        // The second finger goes down at (150, 130) with pointer index 1 in the action bits; the
        // first finger stays at the drag's end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // A MOVE with unchanged coordinates keeps the finger distance the same. The zoom therefore
        // has to start from the sticker's current place, and its centre stays at x 130.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(130f, sticker.getMappedCenterPoint().x, 1f);
    }

    /** A doodle sticker set to half opacity is saved at half opacity. */
    @Test
    public void doodleStickerIsSavedAtTheChosenOpacity() throws Exception {
        // A device with OpenGL ES 2.0, which a doodle sticker's filter needs.
        com.tormero.photoeditor.ui.EditorTestSupport.photos(0);
        // The 100×100 red square is drawn at the canvas origin, so pixel (50, 50) lies inside it.
        DoodleSticker doodle = new DoodleSticker(host, redSquare(), "red", 0);
        doodle.setAlpha(128);
        Bitmap out = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        doodle.draw(new Canvas(out), 400, 400);
        // A tolerance of 2 allows for rounding when alpha 128 is blended onto a transparent
        // canvas.
        assertEquals(128, Color.alpha(out.getPixel(50, 50)), 2);
    }
}
