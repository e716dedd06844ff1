/*
 * Robolectric test of four square-layout views measured with exact specs, each with a flag and a
 * ratio attribute. The cases are flag 0 with ratio 1 or 50%, where the height follows the width;
 * flag 1, where the width follows the height; and flag 2, which uses the smaller side for both.
 */
package com.tormero.music.view.square;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.tormero.library.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SquareViewsTest {

    /**
     * Builds attributes as a layout would, with flag and ratio given as strings and keyed by the
     * library's attribute ids.
     */
    private static AttributeSet attrs(String flag, String ratio) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.flag, flag).addAttribute(R.attr.ratio, ratio).build();
    }

    /**
     * Both specs are EXACTLY, so any difference in the measured size comes from the view
     * overriding one side.
     */
    private static void measure(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Test
    public void squareViewsLayOutByTheirSideAndRatio() {
        Context context = RuntimeEnvironment.getApplication();
        // 300 x 500 with ratio 1 makes the height equal the 300 width.
        View square = new SquareImageView(context, attrs("0", "1"));
        measure(square, 300, 500);
        assertEquals(300, square.getMeasuredWidth());
        assertEquals(300, square.getMeasuredHeight());

        // 50% of the 400 width gives a height of 200; the 900 height is ignored.
        View half = new SquareFrameLayout(context, attrs("0", "50%"));
        measure(half, 400, 900);
        assertEquals(200, half.getMeasuredHeight());

        // Flag 1 takes the width from the 240 height.
        View byHeight = new SquareRelativeLayout(context, attrs("1", "1"));
        measure(byHeight, 500, 240);
        assertEquals(240, byHeight.getMeasuredWidth());

        // Flag 2 uses min(500, 320), which is 320, for both sides.
        View minSide = new SquareCornerFrameLayout(context, attrs("2", "1"));
        measure(minSide, 500, 320);
        assertEquals(320, minSide.getMeasuredWidth());
        assertEquals(320, minSide.getMeasuredHeight());
    }
}
