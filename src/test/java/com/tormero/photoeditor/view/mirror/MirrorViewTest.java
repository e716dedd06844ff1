/*
 * Robolectric test of the mirror view using the first two-pane layout that the loader reads for
 * MirrorMode.TWO_D. A 100×100 white image with a black strip on its left edge is shown at 100×100.
 * It is then rendered at double scale to 200×200, and the left edge, the mirrored right edge and
 * the centre are checked.
 */
package com.tormero.photoeditor.view.mirror;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.tormero.photoeditor.view.mirror.loader.MirrorLayoutLoader;
import com.tormero.photoeditor.view.mirror.model.MirrorLayout;
import com.tormero.photoeditor.view.mirror.model.MirrorMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorViewTest {

    /** Mirror job: a two-pane layout from mirror.xml shows the left half and its mirror image. */
    @Test
    public void twoPaneLayoutMirrorsTheLeftHalf() {
        // The loader is a singleton keyed on the application; the test relies on entry 0 of TWO_D
        // being a two-pane layout.
        List<MirrorLayout> layouts = MirrorLayoutLoader.getInstance(RuntimeEnvironment.getApplication())
                .getLayouts(MirrorMode.TWO_D);
        MirrorLayout left = layouts.get(0);
        assertEquals(2, left.getNumber());

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Columns 0 to 9 are black, so only the image's left edge differs from white.
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 10; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        MirrorView view = new MirrorView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // The bitmap is set before the layout is chosen, so the layout has a source image to
        // split.
        view.initBitmap(bitmap);
        view.setMirrorEntity(null, left);

        // The scale factors of 2 map the 100 px view onto a 200×200 output, so the black strip
        // covers output columns 0 to 19.
        Bitmap out = view.createBitmap(2f, 2f, 200, 200);
        assertEquals(Color.BLACK, out.getPixel(5, 100));
        // The mirrored pane flips the strip onto output columns 180 to 199, and 194 falls in that
        // range.
        assertEquals(Color.BLACK, out.getPixel(194, 100));
        // The middle of the output comes from the inner part of the left half, which is white.
        assertEquals(Color.WHITE, out.getPixel(100, 100));
    }
}
